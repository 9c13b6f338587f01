/*
 * Records 16-bit audio into one raw little-endian file in the temp directory, in takes that append
 * to it. startRecording opens the file for appending and starts a RecordingTask thread. That
 * thread's listener writes each sample buffer and keeps one random sample, which updateTask adds
 * to the audio view every 40 ms. stopRecording ends the thread, then either saves the file's end
 * position as a pause offset or, on reset, crops the file back to the last saved offset. reset
 * also deletes the temp directory's files and forgets the file, so the next take starts a new one.
 */
package app.audio.engine;

import android.os.Handler;
import android.util.Log;

import com.welbeto.songnote.components.bravevel.AudioView;
import com.welbeto.songnote.components.bravevel.AudioViewContent;

import app.ui.bravevel.BraveVelCallback;
import app.main.core.files.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class AudioRecorder {
  public RecordingSession session = null;
  public FileOutputStream outputStream = null;
  public File recordingFile = null;
  /**
   * Written by the recording thread and read by updateTask on the handler's thread.
   */
  public short lastSample = 0;

  public RecordingHost host = null;
  public RecordingCallback callback = null;
  /**
   * The byte position in the file where each kept take ended, in order; discardFrom crops the file
   * back to one of them.
   */
  public ArrayList<Long> pauseOffsets = new ArrayList<Long>();


  /**
   * Created in the constructor on the calling thread, which must have a Looper; updateTask runs on
   * that thread.
   */
  public Handler handler;
  // Feeds the latest sample to the audio view every 40 ms while recording
  public Runnable updateTask = new Runnable() {
    @Override
    public void run() {
      // The task stops rescheduling itself once stopRecording clears the session and isRecording()
      // turns false.
      if(isRecording()) {
        // host must be an BraveVelCallback, or this cast throws.
        AudioView audioView = ((BraveVelCallback)host).editor.audioView;
        audioView.scrolling = false;
        AudioViewContent content = audioView.content;
        // One sample per 40 ms tick gives the view 25 values per second.
        content.samples.add(lastSample);
        content.postInvalidate();
        audioView.update(true);
        handler.postDelayed(this, 40);
      }
    }
  };


  public AudioRecorder() {
    handler = new Handler();
  }


  public static File getRecordingFile() {
    // Gives the same path on every call, so every take goes to one file.
    return new File(FileUtils.getTempDir(), "recording");
  }

  public void reset() {
    // Ends any take in progress first, so its stream is closed before the temp files are deleted.
    stopRecording(true);
    pauseOffsets.clear();
    File directory = FileUtils.getTempDir();
    if(directory.exists()) {
      deleteContents(directory);
    }
    // Null makes the next startRecording create the file again.
    recordingFile = null;
  }

  /**
   * Deletes only plain files, not subdirectories, ignores failed deletes and always returns true.
   */
  public static boolean deleteContents(File directory) {
    if(directory.exists()) {
      File[] files = directory.listFiles();
      // listFiles gives null when the path is not a readable directory.
      if(files == null) {
        return true;
      }
      for(File f : files) {
        if(!f.isDirectory()) {
          f.delete();
        }
      }
    }
    return true;
  }

  public final void ensureTempDir() {
    File directory = FileUtils.getTempDir();
    if(!directory.exists()) {
      // A failed mkdirs is only logged; createNewFile in startRecording would then throw an
      // IOException.
      boolean created = directory.mkdirs();
      if(created) {
        Log.d("AUDIO_RECORDER", "Created temp directory");
      } else {
        Log.d("AUDIO_RECORDER", "Failed to create temp directory");
      }
    }
  }

  /**
   * Copies file 2048 bytes at a time into a "-copy" file in the temp directory, stopping at byte
   * finish. It then deletes file and renames the copy to file's name inside the temp directory.
   * Callers here pass start 0, which leaves the first finish bytes of the file. I/O errors are
   * printed and end the crop.
   */
  public final void cropFile(File file, long start, long finish) {
    Log.d("AUDIO_RECORDER", "Cropping file");
    Log.d("AUDIO_RECORDER", "File: " + file.getName());
    Log.d("AUDIO_RECORDER", "from: " + start);
    Log.d("AUDIO_RECORDER", "to: " + finish);
    File tempDirectory = FileUtils.getTempDir();
    File tempFile = new File(tempDirectory, file.getName() + "-copy");
    Log.d("AUDIO_RECORDER", "TempFile: " + tempFile.getName());
    try {
      tempFile.createNewFile();
      FileInputStream inputFileStream = new FileInputStream(file);
      FileOutputStream tempFileStream = new FileOutputStream(tempFile);
      byte[] buffer = new byte[2048];
      long bytesWritten = 0;
      long totalBytesRead = 0;
      boolean done = false;

      boolean writing = false;
      while(!done) {
        int bytesRead = inputFileStream.read(buffer);
        // An empty file has nothing to copy.
        if(bytesRead < 0) {
          break;
        }
        totalBytesRead += bytesRead;
        int offsetStart;
        int offsetFinish;
        // offsetStart is start's index within this buffer, that is start minus the bytes read
        // before this buffer; for start 0 in the first buffer it is 0.
        if(!writing && start < totalBytesRead) {
          long bytesOver = totalBytesRead - start;
          long bytesNotOver = totalBytesRead - bytesRead;
          offsetStart = (int)(totalBytesRead - bytesNotOver - bytesOver);
          offsetFinish = bytesRead - offsetStart;
          Log.d("AUDIO_RECORDER", "Started copy");
          Log.d("AUDIO_RECORDER", "Start of buffer = " + offsetStart);
          Log.d("AUDIO_RECORDER", "Byte count = " + offsetFinish);
          Log.d("AUDIO_RECORDER", "Buffer size = " + buffer.length);
          writing = true;
        } else {
          offsetStart = 0;
          offsetFinish = bytesRead;
        }

        // Whole buffers are written while before start or still at or below finish; of the first
        // buffer past finish only the bytes up to finish are written, and the copy ends.
        if(!writing || finish >= totalBytesRead) {
          tempFileStream.write(buffer, offsetStart, offsetFinish);
          bytesWritten += offsetFinish;
          // The loop ends when available() reaches 0 at end of file.
          if(inputFileStream.available() == 0) {
            done = true;
          }
          continue;
        }

        // With start 0 and finish 3000, the first 2048-byte buffer is written whole. The second
        // read brings the total to 4096, so 4096 - 2048 - 1096 = 952 bytes of it are written, 3000
        // in all. Finish 0 writes nothing and leaves an empty file.
        long bytesOver = totalBytesRead - finish;
        long bytesNotOver = totalBytesRead - bytesRead;
        Log.d("AUDIO_RECORDER", "Finishing copy");
        Log.d("AUDIO_RECORDER", "Start of buffer = " + offsetStart);
        Log.d("AUDIO_RECORDER", "Byte count = " + (int)(totalBytesRead - bytesNotOver - bytesOver));
        Log.d("AUDIO_RECORDER", "Buffer size = " + buffer.length);
        Log.d("AUDIO_RECORDER", "Bytes read = " + bytesRead);
        Log.d("AUDIO_RECORDER", "Total bytes read = " + totalBytesRead);
        tempFileStream.write(buffer, offsetStart, (int)(totalBytesRead - bytesNotOver - bytesOver) - offsetStart);
        break;
      }
      Log.d("AUDIO_RECORDER", "Finished copy");
      Log.d("AUDIO_RECORDER", "Total bytes written = " + bytesWritten);
      inputFileStream.close();
      tempFileStream.close();
      String fileName = file.getName();
      // The result ends up in the temp directory, which is where file already is when it is the
      // recording file.
      file.delete();
      tempFile.renameTo(new File(tempDirectory, fileName));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Crops the recording back to the offset saved at index, dropping every take after it; with no
   * offsets saved the file is emptied. When the list is not empty, index must be below its size.
   * The offsets list itself is left unchanged.
   */
  public void discardFrom(int index) {
    if(index < 0) {
      return;
    }
    Log.d("AUDIO RECORDER", "discardRecordStartingFromIndex");
    long to = 0;
    if(pauseOffsets.size() != 0) {
      to = pauseOffsets.get(index);
    }
    cropFile(recordingFile, 0, to);
  }

  public boolean isRecording() {
    return session != null && session.thread != null;
  }

  public void stopRecording(boolean reset) {
    if(isRecording()) {
      // After an error the recording thread has already cleared running and calls this method
      // itself through onRecordingError, so the join, which would wait on the calling thread, is
      // skipped.
      if (session.running) {
        session.running = false;
        try {
          if (session.thread != null) {
            session.thread.join();
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        session.thread = null;
      }
      session = null;
      if(!reset) {
        try {
          // The stream was opened for appending, so its position is the file's length after this
          // take and marks where the take ended.
          pauseOffsets.add(outputStream.getChannel().position());
        } catch (Throwable e) {
          e.printStackTrace();
        }
      } else {
        // Crops back to the last saved offset, discarding the take in progress; before any pause,
        // index 0 with an empty list crops the file to 0 bytes.
        discardFrom(pauseOffsets.size() == 0 ? 0 : pauseOffsets.size() - 1);
      }

      try {
        outputStream.close();
      } catch (Throwable e) {
        e.printStackTrace();
      }
      outputStream = null;

      if(callback != null) {
        // onPause is reported both for a normal stop and for a reset.
        callback.onPause();
      }
    } else {
      Log.d("AUDIO_RECORDER", "Record is not in progress!");
    }
  }


  public void startRecording() throws IOException {
    if(!isRecording()) {
      ensureTempDir();
      if(recordingFile == null) {
        recordingFile = getRecordingFile();
        recordingFile.createNewFile();
      }

      // Appending lets each new take continue the same file after a pause; only reset leads to a
      // new file.
      outputStream = new FileOutputStream(recordingFile, true);
      session = new RecordingSession(new AudioDataListener() {
        @Override
        public void onAudioData(short[] data) {
          // Two bytes per sample; the little-endian view writes each short low byte first into
          // writeBuffer.
          byte[] writeBuffer = new byte [data.length * 2];
          ByteBuffer
              .wrap(writeBuffer)
              .order(ByteOrder.LITTLE_ENDIAN)
              .asShortBuffer()
              .put(data);
          // The random index runs from 0 to length - 2, so the last element is never chosen.
          lastSample = data[(int) (Math.random() * (data.length - 1))];

          try {
            outputStream.write(writeBuffer);
          } catch (IOException e) {
            e.printStackTrace();
            // Ends the take through the recording task's error path, keeping what was written.
            throw new RuntimeException(e);
          }
        }

        @Override
        public void onRecordingError() {
          if(callback != null) {
            // onReset comes first, then stopRecording reports onPause.
            callback.onReset();
          }
          // Runs on the recording thread; reset false keeps the data and saves the end offset.
          stopRecording(false);
        }
      });

      // A new session starts with running false, so this branch runs on every start.
      if(!session.running) {
        session.running = true;
        session.thread = new Thread(new RecordingTask(session));
        session.thread.start();
      }

      // Starts the 40 ms view updates, which stop on their own once the session is cleared.
      handler.post(updateTask);

      if(callback != null) {
        callback.onStart();
      }
    } else {
      Log.d("AUDIO_RECORDER", "Record already in progress!");
    }
  }


  /**
   * onStart follows a started take, onPause a stop or reset, and onReset a failure on the
   * recording thread.
   */
  public interface RecordingCallback {
    public void onStart();
    public void onPause();
    public void onReset();
  }

  /**
   * Declares nothing; updateTask casts the host to BraveVelCallback to reach the audio view.
   */
  public interface RecordingHost {
  }
}
