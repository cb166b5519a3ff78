package com.dorroRo.player.Midi.midisequencer.outputStreams

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.util.Log

import com.dorroRo.player.Midi.midisequencer.OnCompletionListener

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Samples are buffered to a temp file as big-endian 16-bit mono, then played back once close is
 * called.
 */
class AudioPlayer2(c: Context) {

	var sampleRate: Int
	@Volatile @JvmField var isPlaying = false
	var ocl: OnCompletionListener? = null
	private val writingFile = File.createTempFile("writing", "frames")
	/**
	 * The stream is lazy, so the file opens on the first write. If nothing was written, close
	 * opens it itself and leaves it empty.
	 */
	private val outputStream:ShortOutputStream by lazy { ShortOutputStream(BufferedOutputStream(FileOutputStream(writingFile))) }
	private var outstreamOpen = true
	init {

		val am = c.getSystemService(Context.AUDIO_SERVICE) as AudioManager
		// getProperty gives null where the platform reports no output (e.g. on a host); 44100 is then assumed.
		sampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)?.toInt() ?: 44100
		val framesPerBuffer = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER)?.toInt() ?: 0;

		val bufferSize = if (framesPerBuffer > 0) framesPerBuffer else AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
	}

	/**
	 * Closes the file the samples were written to and, unless already
	 * playing or play is false, starts playing it back on a background coroutine.
	 */
	fun close(play: Boolean = true) {
		Log.e("AudioPlayer2","closed")
		outputStream.stream.close()
		outstreamOpen = false
        // Keeps a second close from starting another playback coroutine.
        if(!play) writingFile.delete()
        else if(!isPlaying) {
            isPlaying = true
			GlobalScope.launch(Dispatchers.IO) {
				val track =  AudioTrack(
					AudioManager.STREAM_MUSIC, sampleRate,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 2000,
					AudioTrack.MODE_STREAM
				)
				val stream = ShortInputStream(FileInputStream(writingFile))
				val buffer = ShortArray(1000)
				while(isPlaying) {
					var count = 0
					// read big-endian 16-bit samples until the buffer is full or the file ends
					for(i in buffer.indices){
						val high = stream.stream.read()
						val low = stream.stream.read()
						// Rebuilds a sample high byte first: bytes 0xFF, 0xFE give 65534, which
						// toShort turns into -2. Valid bytes never give -1, so -1 can only mean
						// end of file.
						var value = high shl 8 or (low and 255)
						if( high == -1 || low == -1){ value = -1 }
						if(value == -1) {
							break
						}
						buffer[i] = value.toShort()
						count++
					}

					// Only an even count goes in the first write, e.g. 999 read gives 998; the
					// loop below writes the remainder.
					var written = track.write(buffer, 0, count / 2 * 2)
					Log.e("read", "how many: $count")
					while(written < count) {
						if(track.playState != android.media.AudioTrack.PLAYSTATE_PLAYING) {
							track.play()
						}
						kotlinx.coroutines.delay(1)
						val accepted = track.write(buffer, written, count - written)
						// A track that takes nothing (an error code, or no audio output at all)
						// ends this buffer instead of retrying forever.
						if(accepted <= 0) break
						written += accepted
						Log.e("delay", "how many: $written")
					}
					// close clears outstreamOpen before launching, so the first pass that reads
					// nothing ends playback.
					if(count <= 0 && !outstreamOpen){
						break
					}
				}
				kotlinx.coroutines.delay(500)
				stream.stream.close()
				writingFile.delete()
				// A stop() has already cleared isPlaying and reported completion; otherwise it is
				// cleared before the listener runs, so the listener's stop() does not report again.
				if(isPlaying) {
					isPlaying = false
					ocl?.onCompletion(null)
				}
                track.release()
			}
		}
	}


	var framesWritten = 0L
	/**
	 * The whole samples array is written whatever length is; length is only returned.
	 */
	fun write(samples: ShortArray, length: Int):Int{
		val dos = outputStream
		for (x in samples) {
			//convert to byte array
			dos.stream.write(x.toInt() ushr 8 and 0xff)
			dos.stream.write(x.toInt() and 0xff)
		}
		framesWritten += samples.size
		return length
	}

	class ShortInputStream constructor(inputStream:InputStream){
		/**
		 * The 44100-byte buffer keeps the single-byte reads below from each going to the file.
		 */
		val stream = BufferedInputStream(inputStream, 44100)
		}
	class ShortOutputStream constructor(val stream:OutputStream){

	}
}
