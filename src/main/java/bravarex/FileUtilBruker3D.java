/*
 * Loads a whole binary file into gp.ser_buffer, then copies one plane of 32-bit integers from it
 * into the rows of gp.ser, with one reader for each stored dimension order. getSerBuffer must run
 * first, because every reader sizes its rows from the buffer length: a row block is
 * ser_buffer.length/(q_f1.TD*q_f2.TD) bytes, and only its first q.TD integers are kept. The
 * readers differ only in where each row block sits. getSerXZ and getSerXY_321 take a contiguous
 * run of blocks, while getSerXZ_321 and getSerXY take one block from each group. Byte order
 * follows q.BYTORDA, and each reader returns the count of bytes decoded.
 */
package bravarex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileUtilBruker3D {

    /**
     * Reads the plane as a contiguous run of q_f1.TD row blocks. With a 6144-byte buffer, q_f1.TD
     * = 2 and q_f2.TD = 3, block_size is 1024 bytes (256 ints), and plane 1 starts at 1024*2*1 =
     * 2048.
     */
    public static int getSerXZ(int plane, global_par gp, data_par q, data_par q_f1, data_par q_f2) {
        int ser_size = gp.ser_buffer.length;
        // Integer division, so any tail bytes beyond q_f1.TD*q_f2.TD whole blocks are never read.
        int block_size = ser_size/(q_f1.TD*q_f2.TD);
        int offset = 0;
        int bytes_read = 0;
        boolean error = false;

        if (gp.log_on) {
            Util.log_error(String.format("get_ser_XZ(): ser_buffer length = %d   block_size = %d",ser_size, block_size));
        }
        // Holds one whole row block, but only its first q.TD entries reach gp.ser, so the copy
        // below fails if q.TD exceeds block_size/4.
        int[] buffer = new int[block_size/4];
        offset = block_size * q_f1.TD * plane;
        ByteBuffer bb = ByteBuffer.wrap(gp.ser_buffer);
        // ByteBuffer starts big-endian, so only the little-endian case needs setting.
        if (q.BYTORDA == SW_main.byte_orders.LITTLE) {
            bb.order(ByteOrder.LITTLE_ENDIAN);
        }
        for (int i=0;i<q_f1.TD;i++) {
            for (int j=0;j<block_size/4;j++) {
                try {
                    // Absolute getInt leaves the buffer position alone, so offset alone tracks the
                    // next value; reading past the end throws and ends the read.
                    buffer[j] = bb.getInt(offset);
                    offset += 4;
                    bytes_read += 4;
                } catch (Exception ex) {
                    error = true;
                    Util.show_and_log("get_ser_XZ(): size error ", ex.getMessage());
                    break;
                }
            }
            // The copy still runs after a size error, so the partly filled buffer lands in row i
            // before the error flag stops the outer loop.
            try {
                for (int j=0;j<q.TD;j++) {
                    gp.ser[i][j] = buffer[j];
                }
            } catch (Exception ex) {
                error = true;
                Util.show_and_log("get_ser_XZ(): file corrupt?? ", ex.getMessage());
                break;
            }
            if (error) break;
        }
        if (gp.log_on) {
            Util.log_error(String.format("bytes read = %d", bytes_read));
        }
        // The count includes integers past q.TD that were decoded but discarded.
        return bytes_read;
    }

    /**
     * Takes one block from each group of q_f2.TD blocks, with row i starting at plane*block_size +
     * i*q_f2.TD*block_size. With 1024-byte blocks, q_f2.TD = 3 and plane 1, row 0 starts at 1024
     * and row 1 at 4096.
     */
    public static int getSerXZ_321(int plane, global_par gp, data_par q, data_par q_f1, data_par q_f2) {
        // note 32 bit 3D files need to be transposed XZ' -> YZ'
        int ser_size = gp.ser_buffer.length;
        int block_size = ser_size/(q_f1.TD*q_f2.TD);
        int offset = 0;
        int bytes_read = 0;
        boolean error = false;
        
        if (gp.log_on) {
            Util.log_error(String.format("get_ser_XZ_321(): ser_buffer length = %d   block_size = %d",ser_size, block_size));
        }
        int[] buffer = new int[block_size/4];
         ByteBuffer bb = ByteBuffer.wrap(gp.ser_buffer);
        if (q.BYTORDA == SW_main.byte_orders.LITTLE) {
            bb.order(ByteOrder.LITTLE_ENDIAN);
        }
        for (int i=0;i<q_f1.TD;i++) {
            // Offset is recomputed for every row rather than carried on, and that is what produces
            // the stride.
            offset = plane*block_size + i*(q_f2.TD*block_size);
            for (int j=0;j<block_size/4;j++) {
                try {
                    buffer[j] = bb.getInt(offset);
                    offset += 4;
                    bytes_read += 4;
                } catch (Exception ex) {
                    error = true;
                    Util.show_and_log("get_ser_XZ_321: size error ", ex.getMessage());
                    break;
                }
            }
            try {
                for (int j=0;j<q.TD;j++) {
                    gp.ser[i][j] = buffer[j];
                }
            } catch (Exception ex) {
                error = true;
                Util.show_and_log("get_ser_XZ_312(): file corrupt?? ", ex.getMessage());
                break;
            }
            if (error) break;
        }
        
        if (gp.log_on) {
            // The debug dump indexes rows 0 to 3 and columns 0 and 1 of gp.ser.
            for (int i=0;i<4;i++) {
                Util.log_error(String.format("  plane = %d   i (row) = %d     data = %f   ,   %f",
                            plane, i, gp.ser[i][0], gp.ser[i][1]));
            }
            return bytes_read;
        }
        else
            return bytes_read;
    }


    /**
     * Walks q_f2.TD rows with a stride of q_f1.TD blocks, so row i starts at plane*block_size +
     * i*q_f1.TD*block_size. With 1024-byte blocks, q_f1.TD = 4 and plane 2, rows start at 2048,
     * 6144, 10240 and so on.
     */
    public static int getSerXY(int plane, global_par gp, data_par q, data_par q_f1, data_par q_f2) {
        // for 312 file order
        int ser_size = gp.ser_buffer.length;
        int block_size = ser_size/(q_f1.TD*q_f2.TD);
        int offset = 0;
        int bytes_read = 0;
        boolean error = false;
        
        if (gp.log_on) {
            Util.log_error(String.format("get_ser_XY(): ser_buffer length = %d   block_size = %d",ser_size, block_size));
        }
        int[] buffer = new int[block_size/4];
        ByteBuffer bb = ByteBuffer.wrap(gp.ser_buffer);
        if (q.BYTORDA == SW_main.byte_orders.LITTLE) {
            bb.order(ByteOrder.LITTLE_ENDIAN);
        }
        for (int i=0;i<q_f2.TD;i++) {
            offset = plane*block_size + i*(q_f1.TD*block_size);
            for (int j=0;j<block_size/4;j++) {
                try {
                    buffer[j] = bb.getInt(offset);
                    offset += 4;
                    bytes_read += 4;
                } catch (Exception ex) {
                    error = true;
                    Util.show_and_log("get_ser_XY(): size error ", ex.getMessage());
                    break;
                }
            }
            try {
                for (int j=0;j<q.TD;j++) {
                    gp.ser[i][j] = buffer[j];
                }
            } catch (Exception ex) {
                error = true;
                Util.show_and_log("get_ser_XY_312(): file corrupt?? " + ex.getMessage());
                break;
            }
            if (error) break;
        }
        if (gp.log_on) {
            Util.log_error(String.format("get_ser_XY (312) bytes read = %d", bytes_read));
        }
        return bytes_read;
    }



    /**
     * Takes q_f2.TD consecutive blocks starting at plane*block_size*q_f2.TD. With 1024-byte blocks
     * and q_f2.TD = 3, plane 2 starts at 6144, and the following rows come every 1024 bytes.
     */
    public static int getSerXY_321(int plane, global_par gp, data_par q, data_par q_f1, data_par q_f2) {
        // note this is for 32 bit XY files dimensions tranposed to YX'
        int ser_size = gp.ser_buffer.length;
        int block_size = ser_size/(q_f1.TD*q_f2.TD);
        int offset = plane*block_size*q_f2.TD;
        int bytes_read = 0;
        boolean error = false;

        if (gp.log_on) {
            Util.log_error(String.format("get_ser_XY_321(): ser_buffer length = %d   block_size = %d",ser_size, block_size));
        }
        int[] buffer = new int[block_size/4];
        ByteBuffer bb = ByteBuffer.wrap(gp.ser_buffer);
        if (q.BYTORDA == SW_main.byte_orders.LITTLE) {
            bb.order(ByteOrder.LITTLE_ENDIAN);
        }
        if (gp.log_on) {
            Util.log_error(String.format("get_XY_321(): plane = %d  offset = %d",plane,offset));
        }
        for (int i=0;i<q_f2.TD;i++) {
            for (int j=0;j<block_size/4;j++) {
                try {
                    buffer[j] = bb.getInt(offset);
                    offset += 4;
                    bytes_read += 4;
                } catch (Exception ex) {
                    error = true;
                    Util.show_and_log("get_ser_XY_321(): size error ", ex.getMessage());
                    break;
                }
            }
            try {
                for (int j=0;j<q.TD;j++) {
                    gp.ser[i][j] = buffer[j];
                }
            } catch (Exception ex) {
                error = true;
                Util.show_and_log("get_ser_XY_321(): file corrupt?? ", ex.getMessage());
                break;
            }
            if (error) break;
        }
        if (gp.log_on) {
            Util.log_error(String.format("get_ser_XY (321) bytes read = %d}", bytes_read));
        }
        if (gp.log_on) {
            for (int i=0;i<4;i++) {
                 // j steps by 2 and both j and j+1 are logged, which covers columns 0 to 3 of rows
                 // 0 to 3.
                 for (int j=0;j<4;j+=2) {
                     Util.log_error(String.format("  plane = %d   i = %d  j = %d   data = %f   ,   %f",
                            plane, i, j, gp.ser[i][j], gp.ser[i][j+1]));
                 }
            }
            return bytes_read;
        }
        else
            return bytes_read;
    }


    /**
     * Reads the whole file into gp.ser_buffer, which every reader above decodes from. It returns
     * the byte length, -1 if the file can't be opened and -3 if reading fails. The file length,
     * cast to int, sizes the buffer.
     */
    public static int getSerBuffer(String fileName, global_par gp) {
        File file = new File(fileName);
        FileInputStream fs;
        try {
            fs = new FileInputStream(file);
        } catch (IOException ex) {
            Util.show_and_log("get_ser(): cannot open: " + fileName, ex.getMessage());
            return -1;
        }
        gp.ser_buffer = new byte[(int)file.length()];
        try {
            fs.read(gp.ser_buffer);
        } catch (IOException ex) {
             ex.printStackTrace();
            try {
                fs.close();
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
            // The stream is closed before returning, so the file is not left open after a failed
            // read.
            return -3;
        }
        try {
            fs.close();
        } catch (IOException ex) {
             ex.printStackTrace();
        }
        return gp.ser_buffer.length;
    }



}
