/*
 * Copies all bytes from one stream to another in 2048-byte chunks until read returns -1; neither
 * stream is closed here, and an exception ends the copy without reaching the caller.
 */
package co.cymedor.ImageCache;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	
	public static void copyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=2048;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
              //Read byte from input stream
              
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              
              //Write byte to output stream
              os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }
}
