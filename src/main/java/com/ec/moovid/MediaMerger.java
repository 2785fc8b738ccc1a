package com.ec.moovid;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.ec.moovid.time.MediaTimePiece;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;
import com.googlecode.mp4parser.authoring.tracks.SilenceTrackImpl;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds a new MP4 from the tracks of a video plus trimmed pieces of an MP3. Results go into
 * workingDir, which is joined to file names without a separator, so it must end with one.
 */
public class MediaMerger {

    private final static String TAG = "MediaMerger";

    // Working directory
    private final String workingDir;

    // Application context
    private Context context;

    // Strings to indicate temporary and final audio/video file name for sharing
    public static final String WRK_AUDIO_PREFIX = "wrk_audio-";
    private static final String FINAL_CONTENT_PREFIX = "moovideo-";

    /**************************************************************************************
     * Constructor
     **************************************************************************************/
    public MediaMerger(ContentResolver cr, Context context, String workingDir) {
        Log.d(TAG, "Constructor: workingDir="+workingDir);
        this.context = context;
        this.workingDir = workingDir;
    }

    /**************************************************************************************
     * Remove ID3 tags from MP3 song file if any and return modified MP3
     **************************************************************************************/
    private boolean purgeMp3File(String filePath, String destFilePath) {
        Log.d(TAG, "purgeMp3File: sourceFile=" + filePath + " targetFile=" + destFilePath);
        // Only the copy at destFilePath is written; the source MP3 is left as it is. Any exception
        // from reading or saving yields false.
        boolean purged = true;

        try {
            Mp3File mp3file = new Mp3File(filePath);

            if (mp3file.hasId3v1Tag())
                mp3file.removeId3v1Tag();

            if (mp3file.hasId3v2Tag())
                mp3file.removeId3v2Tag();

            if (mp3file.hasCustomTag())
                mp3file.removeCustomTag();

            mp3file.save(destFilePath);
        } catch (final Exception e) {
            Log.e(TAG, "purgeMp3File: mp3agic exception");
            e.printStackTrace();
            purged = false;
        }

        return purged;
    }

    /**************************************************************************************
     * Clean MP4 video container from any audio track
     **************************************************************************************/
    private void purgeAudio(Movie movie) {
        List<Track> tracks = movie.getTracks();
        Log.d(TAG, "purgeAudio: Original tracks:");
        for (Track track : tracks)
            Log.d(TAG, track.getHandler());

        tracks.remove(1);
        movie.setTracks(tracks);

        Log.d(TAG, "purgeAudio: new tracks:");
        for (Track track : tracks)
            Log.d(TAG, track.getHandler());
    }

    /**************************************************************************************
     * Helper functions
     **************************************************************************************/
    // Get duration in msecs of a track
    private static double getTimeDuration(Track track) {
        // The division is on longs, so the result is whole milliseconds. For example, duration
        // 441000 at timescale 44100 gives 10000 ms.
        return (track.getDuration() * 1000L) / track.getTrackMetaData().getTimescale();
    }

    // Get number of samples most close to input time in milliseconds
    private static long getSamplesFromTime (Track track, Long posMsecs) {
        int totSamples = track.getSamples().size();
        double totMsecs = MediaMerger.getTimeDuration(track);

        // This assumes samples are evenly spaced in time and truncates the result. For example,
        // 383 samples over 10000 ms at position 5000 gives 191.
        return (long)(posMsecs*totSamples/totMsecs);
    }

    // Print track info
    public static void printTrackInfo(String title, Track track) {
        // This reads the first two sample durations, so the track must hold at least two samples.
        Log.d(TAG, "printTrackInfo -- Track: "+title+"=> duration=" + track.getDuration() + "; samples size=" + track.getSamples().size() +
                "; timescale=" + track.getTrackMetaData().getTimescale() + "; time duration=" + MediaMerger.getTimeDuration(track) +
                "; durationSample0: " + String.valueOf(track.getSampleDurations()[0]) + "; durationSample1: " + String.valueOf(track.getSampleDurations()[1]));
    }

    // Print tracks info
    private static void printTracks(List<Track> tracks) {
        int c = 0;
        for (Track t: tracks) {
            printTrackInfo("track " + c++, t);
        }
    }

    // Save audio to mp4 container (not used anymore)
    private void saveAudioTrack(Track croppedAudioTrack, String tmpAudioFileName) throws IOException {
        Movie movie = new Movie();
        movie.addTrack(croppedAudioTrack);
        Container mp4file = new DefaultMp4Builder().build(movie);
        File finalFile = new File(tmpAudioFileName);
        FileOutputStream fos = new FileOutputStream(finalFile);
        FileChannel fc = fos.getChannel();
        mp4file.writeContainer(fc);
        fc.close();
    }

    // Save movie object to file
    private File saveMovie(Movie movie, String fileName) throws IOException {
        // Write audio file combined with trimmed video file
        Container mp4file = new DefaultMp4Builder().build(movie);
        File movieFile = new File(fileName);
        FileOutputStream fos = new FileOutputStream(movieFile);
        FileChannel fc = fos.getChannel();

        try {
            mp4file.writeContainer(fc);
        } finally {
            fc.close();
        }

        return movieFile;
    }

    // Delete temporary files used in the merging process
    private void deleteTemporaryFiles(String ... tmpFiles) {
        for (String tmpFileName : tmpFiles) {
            File tmpFile = new File(tmpFileName);
            // A failed delete is only logged; the merge result is unaffected.
            boolean ok = tmpFile.delete();
            Log.d(TAG, "Temporary audio file "+tmpFileName + (ok ? "" : " not") + " deleted");
        }
    }

    // Create a Movie object starting from mp4 file
    private Movie createMovie(String videoFilePath) {
        MovieCreator mc;
        Movie movie = null;

        try {
            Log.d(TAG, "createMovie: filename=" + videoFilePath);
            mc = new MovieCreator();
            movie = mc.build(videoFilePath);
        } catch (RuntimeException e) {
            Log.e(TAG, "createMovie: Runtime Exception in MP4 parser video creation");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "createMovie: Exception in MP4 parser creation");
            e.printStackTrace();
        }

        // Returns null on any parse failure. In mergeAudioVideo, that null makes movie.addTrack
        // throw inside the try block, so the merge returns null.
        return movie;
    }

    // Append track with silence (only when skip is true and the gap exceeds 500 ms)
    private static void appendSilentPiece(List<Track> tracks, Track firstAudioTrack, Long skippedTime, boolean skip) {
        if (!skip) {
            Log.d(TAG, "appendSilentPiece: skipped");
            return;
        }

        // Gaps of 500 ms or less never produce a silent track.
        if (skippedTime <= 500) {
            Log.d(TAG, "appendSilentPiece: delta time <=700, skipping");
            return;
        }

        System.out.println("appendSilentPiece: Adding silent track of " + skippedTime + " msecs");
        // The MP3 track is passed as the template for the generated silence.
        Track silentAudioTrack = new SilenceTrackImpl(firstAudioTrack, skippedTime);
        printTrackInfo("silentTrack", silentAudioTrack);
        tracks.add(silentAudioTrack);
    }

    /**************************************************************************************
     * Main caller: video and audio merging
     **************************************************************************************/
    public Uri mergeAudioVideo(Uri videoUri, List<MediaTimePiece> videoCuts, Uri audioUri, List<MediaTimePiece> audioCuts) {

        String filePath = null;
        Log.d(TAG, "videoUri="+videoUri.toString()+" audioUri="+audioUri.toString());

        // Work with video path given by user
        String videoFilePath = MediaPathManager.getPath(context, videoUri);
        Log.d(TAG, "videoFilePath="+videoFilePath);

        // Work with audio path given by user
        String audioFilePath = MediaPathManager.getPath(context, audioUri);
        Log.d(TAG, "audioFilePath="+audioFilePath);

        // If either URI cannot be resolved to a file path, nothing is written and the method
        // returns null.
        if (videoFilePath == null || audioFilePath == null) {
            Log.e(TAG, "Could not convert an input Uri to File, exiting");
            return null;
        }

        // Audio file wihout MP3 tags
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String wrkAudioFilePath = workingDir + WRK_AUDIO_PREFIX + timeStamp + ".mp3";

        // Remove ID3 tags in MP3 file, and create a new MP3 file in workdir
        if (!purgeMp3File(audioFilePath, wrkAudioFilePath)) {
            Log.e(TAG, "mergeAudioVideo: Could not purge MP3 file, exiting");
            return null;  // Did not work, probably invalid file
        }
        // From here on, all audio work reads the tag-free copy, which is deleted after a
        // successful save.
        audioFilePath = wrkAudioFilePath;

        // Open video file
        Movie movie = createMovie(videoFilePath);
        File movieFile = null;

        try {
            // Create an audio track from the purged MP3 file
            MP3TrackImpl mp3Track = new MP3TrackImpl(new FileDataSourceImpl(audioFilePath));

            if (mp3Track == null) {
                Log.e(TAG, "Cannot open audio track");
                return null;
            }
            printTrackInfo("audioTrack", mp3Track);

            // Video cuts indicate the relative times in the video required by the user; only the first one is used
            Long absoluteVideoStartTime = videoCuts.get(0).getStart().getTime();
            Long absoluteVideoEndTime = videoCuts.get(0).getEnd().getTime();
            Log.d(TAG, "Video start="+absoluteVideoStartTime.toString()+" Video end="+absoluteVideoEndTime.toString());

            // Audio cuts: these determine the portion of the audio track (possibly more than one piece) to extract
            // start = first piece absolute start time; end = last piece absolute end time
            Long absoluteAudioStartTime = audioCuts.get(0).getStart().getTime();
            // The audio span runs from the first piece's start to the last piece's end, so
            // audioCuts must be in time order.
            Long absoluteAudioEndTime = audioCuts.get(audioCuts.size()-1).getEnd().getTime();

            // Prepare audio track
            // Add every audio piece required, cropped to its own boundaries; silent
            // gap pieces are currently disabled
            List<Track> pieces = new LinkedList<Track>();
            // Every call passes false, so the pieces list holds only cropped audio pieces and no
            // silence.
            appendSilentPiece(pieces, mp3Track, absoluteAudioStartTime - absoluteVideoStartTime, false);
            // This sentinel makes the gap before the first piece negative.
            Long lastPieceEnd = Long.MAX_VALUE;
            for (MediaTimePiece piece : audioCuts) {
                Log.d(TAG, "->PIECE: " + piece.toString());
                Long pieceStartAbs = piece.getStart().getTime();
                Long pieceStartRel = piece.getStart().getPointer();
                Long pieceEndRel = piece.getEnd().getPointer();
                // Pointers are positions inside the MP3; getTime is the piece's place on the
                // shared timeline.
                Long pieceStartSample = getSamplesFromTime(mp3Track, piece.getStart().getPointer());
                Long pieceEndSample = getSamplesFromTime(mp3Track, piece.getEnd().getPointer());

                    // First add silence before the piece if required
                    appendSilentPiece(pieces, mp3Track, pieceStartAbs - lastPieceEnd, false);
                    // Then add the portion within the piece boundaries
                    pieces.add(new CroppedTrack(mp3Track, pieceStartSample, pieceEndSample));
                    // Update sentinel time
                    lastPieceEnd = pieceStartAbs + (pieceEndRel-pieceStartRel);
            }
            appendSilentPiece(pieces, mp3Track, absoluteVideoEndTime-absoluteAudioEndTime, false);
            printTracks(pieces);

            // Join audio pieces
            Track concatMp3Track = new AppendTrack(
                    pieces.toArray(new Track[pieces.size()]) );
            printTrackInfo("concatTrack", concatMp3Track);

            // Crop track if required
            // Crop start of audio track by the needed amount in ms if audio starts before video
            // [if audio starts after video, does not change]
            Long finalRelativeAudioStartInMsec = Math.max(0L, (absoluteVideoStartTime - absoluteAudioStartTime));
            Long finalRelativeAudioEndInMsec = finalRelativeAudioStartInMsec +
                    (absoluteVideoEndTime-absoluteVideoStartTime);
            // The end is clamped to the sample count, so the crop stays inside the track when the
            // audio is shorter than the video span.
            Long finalAudioEndSample = Math.min(getSamplesFromTime(concatMp3Track, finalRelativeAudioEndInMsec), concatMp3Track.getSamples().size());
            Long finalAudioStartSample = getSamplesFromTime(concatMp3Track,finalRelativeAudioStartInMsec);
            Log.d(TAG, "audioStartAbsTime="+absoluteAudioStartTime+" audioEndAbsTime="+absoluteAudioEndTime);
            Log.d(TAG, "videoStartAbsTime="+absoluteVideoStartTime+" videoEndAbsTime="+absoluteVideoEndTime);
            Log.d(TAG, "finalAudioRelStartTime="+finalRelativeAudioStartInMsec+" finalAudioRelEndTime="+finalRelativeAudioEndInMsec);
            concatMp3Track = new CroppedTrack(concatMp3Track, finalAudioStartSample,finalAudioEndSample);
            printTrackInfo("finalAudioTrack", concatMp3Track);
            // The new audio is added next to the tracks already in the video; purgeAudio is not
            // called here.
            movie.addTrack(concatMp3Track);

            // Save merged movie to file
            movieFile = saveMovie(movie, workingDir + FINAL_CONTENT_PREFIX + timeStamp + ".mp4");
            // Closing the tracks closes the video's and the MP3's files that they read.
            for (Track track : movie.getTracks())
                track.close();

            // Delete temporary video file (the one passed) and temporary audio file
            filePath = MediaPathManager.getPath(context, videoUri);
            deleteTemporaryFiles(wrkAudioFilePath, filePath);
        } catch (Exception e) {
            Log.e(TAG, "Could not merge audio with video");
            e.printStackTrace();
            return null; // Merging failed
        }

        // Return final URI
        return Uri.fromFile(movieFile);
    }
}
