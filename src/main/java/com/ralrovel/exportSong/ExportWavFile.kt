package com.ralrovel.exportSong

import android.os.Environment

import com.ralrovel.writers.WavOutputStream

import java.io.File

import valvaBex.note.RegularNote
import valvaBex.note.TripletNote

import waveFormat.WaveOutputStream

class ExportWavFile : ExportSongBase()
	{
	override val mimeType = "audio/wav"
	override val isSendIntent = true

	override suspend fun getFile(): File
		{
		val file = File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), songTitle + ".wav")
		val waveStream = WavOutputStream(file, sheetMusic.drawingData)
		render(waveStream)
		return file
		}

	companion object {
	/**
	 * Renders the song of waveStream step by step into its file and closes it.
	 */
	@JvmStatic
	@Throws(java.io.IOException::class)
	fun render(waveStream: WavOutputStream)
		{
		val sampleTime = System.currentTimeMillis()
		// Samples in a 1/32-beat step at 44100 Hz: tempo 120 gives 60/3840*44100, so 689 samples
		// per step.
		val bufferSize = (60f / (waveStream.tempo * 32) * 44100).toInt()
		val buffer = ShortArray(bufferSize)
		waveStream.position = 0
		// render until every track has run out of notes
		var finishedTracks = 0
		while (finishedTracks < waveStream.tracks.size)
			{
			// Reset every step because all tracks and chord notes write into one shared buffer.
			for (i in 0 until bufferSize) buffer[i] = 0
			finishedTracks = 0
			for (i in waveStream.tracks.indices)
				{
				var counter = 0
				// A track stays unfinished only while a note, rest (type -1) or triplet (type -7)
				// reaches the current step.
				var trackFinished = 1
				for (note in waveStream.tracks[i].notes)
					{
					counter += note.length
					// The note sounding at this step is the first one that ends after it.
					if (counter > waveStream.position)
						if (note.type == 0)
							{
							val regularNote = note as RegularNote
							// Steps of this note already elapsed: length 8 ending at step 16,
							// position 10, gives 2.
							val playLength: Int = regularNote.length - (counter - waveStream.position)
							val articulation = RegularNote.Articulation.none
							waveStream.instrumento.frameRate = waveStream.frameRate
							var volume: Float = waveStream.volumeMultiplier
							// Root and chord notes share the volume: two chord notes give a third
							// each.
							if (regularNote.chord != null) volume /= (regularNote.chord.size + 1).toFloat()
							// Name 1, octave 4 gives 1+60-1 = 60.
							var midiNumber: Int = regularNote.name + (regularNote.octave + 1) * 12 - 1
							waveStream.instrumento.fillBuffer(midiNumber, (playLength * bufferSize).toFloat(), regularNote.length * bufferSize, buffer, volume, articulation)
							if (regularNote.chord != null)
								{
								var j = 0
								while (j < regularNote.chord.size)
									{
									midiNumber = regularNote.chord[j][0] + (regularNote.chord[j][1] + 1) * 12 - 1
									waveStream.instrumento.fillBuffer(midiNumber, (playLength * bufferSize).toFloat(), regularNote.length * bufferSize, buffer, volume, articulation)
									j++
									}
								}
							trackFinished = 0
							break
							}
						else if (note.type == -1)
							{
							trackFinished = 0
							break
							}
						else if (note.type == -7)
							{
							// Triplet members play in two thirds of their written lengths; the
							// member sounding at this step is played, a rest member is silent.
							var memberStart = (counter - note.length).toFloat()
							for (member in (note as TripletNote).notes)
								{
								val memberLength = member.length * 2f / 3f
								if (memberStart + memberLength > waveStream.position)
									{
									if (member.type == 0) playMember(waveStream, member as RegularNote, (waveStream.position - memberStart) * bufferSize, (memberLength * bufferSize).toInt(), buffer)
									break
									}
								memberStart += memberLength
								}
							trackFinished = 0
							break
							}
					}
				finishedTracks += trackFinished
				}
			val waveOutputStream: WaveOutputStream = waveStream.out
			for (i in 0 until bufferSize)
				{
				// Flush while two bytes still fit, so a sample is never split.
				if (waveOutputStream.index + 1 >= waveOutputStream.buffer.size)
					{
					waveOutputStream.flush()
					}
				// Little-endian 16-bit: -2 is written as 0xFE, 0xFF.
				waveOutputStream.buffer[waveOutputStream.index++] = 0xff.and(buffer[i].toInt()).toByte()
				waveOutputStream.buffer[waveOutputStream.index++] = 0xff.and((buffer[i].toInt() shr 8)).toByte()
				}
			waveStream.position++
			}
		waveStream.out.close()
		}

	/**
	 * Mixes a triplet member and its chord notes into buffer, as a regular note is mixed.
	 */
	private fun playMember(waveStream: WavOutputStream, regularNote: RegularNote, startFrame: Float, noteFrames: Int, buffer: ShortArray)
		{
		waveStream.instrumento.frameRate = waveStream.frameRate
		var volume: Float = waveStream.volumeMultiplier
		if (regularNote.chord != null) volume /= (regularNote.chord.size + 1).toFloat()
		waveStream.instrumento.fillBuffer(regularNote.name + (regularNote.octave + 1) * 12 - 1, startFrame, noteFrames, buffer, volume, RegularNote.Articulation.none)
		if (regularNote.chord != null)
			for (chordNote in regularNote.chord)
				waveStream.instrumento.fillBuffer(chordNote[0] + (chordNote[1] + 1) * 12 - 1, startFrame, noteFrames, buffer, volume, RegularNote.Articulation.none)
		}
	}
	}
