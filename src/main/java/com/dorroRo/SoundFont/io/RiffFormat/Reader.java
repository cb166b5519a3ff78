package com.dorroRo.SoundFont.io.RiffFormat;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class for reading Riff files
 */

public class Reader{

  /**
   * gets the length of the riff chunk piece from the reader
   * first 4 bytes describe it
   * @param reader the source inputstream to get the length from
   * @return the chunk length
   */

  public static int getRiffLength( InputStream reader ) throws IOException{
    // Reads a 32-bit little-endian value: bytes 10 00 00 00 give 16, bytes 00 01 00 00 give 256. A
    // last byte of 0x80 or more yields a negative int.
    int length = 0;

    int currentChar = reader.read();
    if( currentChar < 0 )
      throw new IOException("end of file reached");
    length += currentChar;

    currentChar = reader.read();
    if( currentChar < 0 )
      throw new IOException("end of file reached");
    length += ( currentChar << 8 );

    currentChar =reader.read();
    if( currentChar < 0 )
      throw new IOException("end of file reached");
    length += ( currentChar << 16 );

    currentChar = reader.read();
    if( currentChar < 0 )
      throw new IOException("end of file reached");
    length += ( currentChar << 24 );

    return length;
  }



  /**
   * gets a String from the InputStream with the given length
   *
   * @param reader   the InputStream to read from
   * @param length   the given length
   * @return the generated string
   */

  public static String getString( InputStream reader, int length ) throws IOException{

    byte[] buffer = new byte[length];
    int shortest = length;

    // All length bytes are always consumed, even after a null byte, so the stream stays aligned
    // with the chunk.
    for( int i = 0; i < buffer.length; i++ )
    {
      int currentChar = reader.read();
      if( currentChar < 0	)
      {
        throw new IOException("unexpected end of file");
      }
      buffer[i] = (byte)currentChar;

      // the string ends at the first null byte
      if( buffer[i] == 0 && shortest == length )
        shortest = i;
    }

    // Decoded with the platform default charset; a length of 0 gives an empty string.
    return new String(buffer, 0, shortest);
  }

}
