/*
 * Loads a file into gp.ser_buffer, then decodes one plane from it into gp.ser rows, for a layout
 * of a 32-byte file header followed by blocks of a 28-byte block header and q.TD four-byte values.
 * Each reader first parses the file header and copies its block count to q.nblocks. It then
 * computes where the plane's first block lies and walks the blocks by a fixed stride, using each
 * block header's status bits to decide whether the values are integers or floats. The four readers
 * differ in that stride and in how the two rows of a pair are placed. Every field is read
 * big-endian, and the return is the number of header and data bytes consumed, or -1 if the file
 * header can't be copied.
 */
package bravarex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FileUtilVarian3D {

    /**
     * Reads two rows per step from two consecutive blocks, then skips the next two blocks. With
     * q_f1.TD = 4, plane 0 reads blocks 0,1 then 4,5, plane 1 reads blocks 2,3 then 6,7, and plane
     * 2 starts at block 8.
     */
    public static int get_varian_ser_3D_XZ_order_2(int plane, global_par gp, data_par q, data_par q_f1, data_par q_f2) {

          // note read 3Ds two XZ planes at a time becaise of interleaved
        DataFileHeader fh = new DataFileHeader();
        DataBlockHeader bh = new DataBlockHeader();
        byte fh_byte[] = new byte[32];     // file header buffer
        byte bh_byte[] = new byte[28];     // block header buffer
        int bytes_read = 0;
        int offset = 0;

        // Bytes in one block on disk: a 28-byte header plus q.TD four-byte values, so q.TD = 512
        // gives 2076 bytes.
        int block_size = q.TD*4+28;
        boolean error = false;

        // read the file header
        try {
            for (int i = 0; i < 32; i++) {
                fh_byte[i] = gp.ser_buffer[i];
            }
        } catch (Exception ex) {
            Util.show_and_log("get_varian_ser_3D_XZ 2():  ", ex.getMessage());
            return -1;
        }

        bytes_read += 32;
        // The buffer is wrapped without setting an order, so these header fields are read
        // big-endian, as are all block headers and values below.
        ByteBuffer bb_fh = ByteBuffer.wrap(fh_byte);
        // Of the parsed fields only nblocks leaves this method, through q.nblocks; the offsets
        // below assume exactly one 28-byte header per block and do not consult nbheaders.
        fh.nblocks = bb_fh.getInt(0);
        fh.np = bb_fh.getInt(8);
        fh.status = bb_fh.getShort(26);
        fh.nbheaders = bb_fh.getInt(28);

        // transfer to data_par
        q.nblocks = fh.nblocks;


        // plane/2 selects the group of 2*q_f1.TD blocks shared by a pair of planes, and plane%2
        // shifts by two blocks to the second plane's pair within it.
        offset = 32 + 2*(plane/2)*block_size*q_f1.TD + 2*(plane%2)*block_size;


        // Each step fills rows i and i+1, which is why i advances by 2.
        for (int i = 0; i < q_f1.TD; i+=2) {
            // get the block header  (28  bytes)
            for (int k = 0; k < 28; k++) {
                // This first header is taken from 32 + i*(4*fh.np+28), a position that depends on
                // the row index and the file header's np but not on plane or offset.
                bh_byte[k] = gp.ser_buffer[k + 32  + i*(4*fh.np+28)];  // ** this is only valid for NBHEADERS=1
            }

            ByteBuffer bb_bh = ByteBuffer.wrap(bh_byte);
            bh.status = bb_bh.getShort(2);
            bh.index = bb_bh.getShort(4);
            // Offset is still moved past 28 header bytes, so it lands on the values of the block
            // it points to.
            offset += 28;
            bytes_read += 28;

            byte[] b = new byte[4];
            for (int j = 0; j < q.TD; j++) {
                try {
                    // read block of data
                    for (int ii=0;ii<4;ii++) {
                        b[ii] = gp.ser_buffer[ii+offset];
                    }
                    ByteBuffer bb_data = ByteBuffer.wrap(b);

                    // Bit 4 of the status marks integers and bit 8 marks floats, which are
                    // multiplied by 8192.0. If both bits are set, the float reading wins because
                    // it runs second; if neither is set, the entry keeps its earlier value.
                    if ((bh.status & 4) != 0 ) {     // integer data            //
                        gp.ser[i][j] = (double) (bb_data.getInt());
                    }
                    if ((bh.status & 8) != 0 )  {    // float (32 bits) data
                        gp.ser[i][j] = 8192.0 * bb_data.getFloat();
                    }
                    bytes_read += 4;
                    offset += 4;
                } catch (Exception ex) {
                    Util.show_and_log("get_varian_ser_XZ 2():  ", ex.getMessage());
                    error = true;
                    break;
                }
            }
            // next plane (YZ)
            // get the block header  (28  bytes)
            for (int k = 0; k < 28; k++) {
                // The second row's header is the one directly after the first row's values, at the
                // current offset.
                bh_byte[k] = gp.ser_buffer[k + offset];
            }

            ByteBuffer bb_bh2 = ByteBuffer.wrap(bh_byte);
            bh.status = bb_bh2.getShort(2);
            // bb_bh wraps the same bh_byte array, so it sees the header just copied rather than
            // the first one.
            bh.index = bb_bh.getShort(4);
            offset += 28;
            bytes_read += 28;

            for (int j = 0; j < q.TD; j++) {
                try {
                    // read block of data
                    for (int ii=0;ii<4;ii++) {
                        b[ii] = gp.ser_buffer[ii+offset];
                    }
                    ByteBuffer bb_data = ByteBuffer.wrap(b);

                    if ((bh.status & 4) != 0 ) {     // integer data            //
                        gp.ser[i+1][j] = (double) (bb_data.getInt());
                    }
                    if ((bh.status & 8) != 0 )  {    // float (32 bits) data
                        gp.ser[i+1][j] = 8192.0 * bb_data.getFloat();
                    }
                    bytes_read += 4;
                    offset += 4;
                } catch (Exception ex) {
                    Util.show_and_log("get_varian_ser_XZ 2():  ", ex.getMessage());
                    error = true;
                    break;
                }
            }
            // The error flag is checked only after both rows of the pair have been tried.
            if (error) break;

            // Reading two blocks and skipping two advances offset by 4*block_size for each pair of
            // rows.
            offset += 2*block_size;        // skip plane (YZ block of data plus extra block header in data?)

        }

        if (gp.log_on) {
            Util.log_error(String.format("get_varian_ser_3D_XZ 2(): bytes read = %d",bytes_read));
        }
        return bytes_read;
     }

    /**
     * Reads one row per step and takes every second block. Plane p starts at 32 +
     * 2*(p/2)*block_size*q_f1.TD + (p%2)*block_size, so with q_f1.TD = 3 plane 1 reads blocks 1, 3
     * and 5, and plane 2 starts at block 6.
     */
    public static int get_varian_ser_3D_XZ_order_1(int plane, global_par gp, data_par q, data_par q_f1, data_par q_f2) {
          // note read 3Ds one XZ plane at a time becaise of interleaved
        DataFileHeader fh = new DataFileHeader();
        DataBlockHeader bh = new DataBlockHeader();
        byte fh_byte[] = new byte[32];     // file header buffer
        byte bh_byte[] = new byte[28];     // block header buffer
        int bytes_read = 0;
        int offset = 0;

        int block_size = q.TD*4+28;
        boolean error = false;

        // read the file header
        try {
            for (int i = 0; i < 32; i++) {
                fh_byte[i] = gp.ser_buffer[i];
            }
        } catch (Exception ex) {
            Util.show_and_log("get_varian_ser_3D_XZ 1():  ", ex.getMessage());
            return -1;
        }

        bytes_read += 32;
        ByteBuffer bb_fh = ByteBuffer.wrap(fh_byte);
        fh.nblocks = bb_fh.getInt(0);
        fh.np = bb_fh.getInt(8);
        fh.status = bb_fh.getShort(26);
        fh.nbheaders = bb_fh.getInt(28);

        // transfer to data_par
        q.nblocks = fh.nblocks;


        // plane/2 selects the group of 2*q_f1.TD blocks, and plane%2 picks the even or the odd
        // blocks within it.
        offset = 32 + 2*(plane/2)*block_size*q_f1.TD + (plane%2)*block_size;


        for (int i = 0; i < q_f1.TD; i++) {
            // get the block header  (28  bytes)
            for (int k = 0; k < 28; k++) {
                // The header is read at offset itself, so it is the one directly before this row's
                // values.
                bh_byte[k] = gp.ser_buffer[k + offset];  // ** this is only valid for NBHEADERS=1
            }

            ByteBuffer bb_bh = ByteBuffer.wrap(bh_byte);
            bh.status = bb_bh.getShort(2);
            bh.index = bb_bh.getShort(4);
            offset += 28;
            bytes_read += 28;

            byte[] b = new byte[4];
            for (int j = 0; j < q.TD; j++) {
                try {
                    // read block of data
                    for (int ii=0;ii<4;ii++) {
                        b[ii] = gp.ser_buffer[ii+offset];
                    }
                    ByteBuffer bb_data = ByteBuffer.wrap(b);

                    if ((bh.status & 4) != 0 ) {     // integer data            //
                        gp.ser[i][j] = (double) (bb_data.getInt());
                    }
                    if ((bh.status & 8) != 0 )  {    // float (32 bits) data
                        gp.ser[i][j] = 8192.0 * bb_data.getFloat();
                    }
                    bytes_read += 4;
                    offset += 4;
                } catch (Exception ex) {
                    Util.show_and_log("get_varian_ser()_XZ 1:  ", ex.getMessage());
                    error = true;
                    break;
                }
            }
            if (error) break;

            // After the header and values, offset sits at the next block, which belongs to the
            // other plane of the pair and is skipped.
            offset += block_size;

        }

        if (gp.log_on) {
            Util.log_error(String.format("get_varian_ser_3D_XZ 1(): bytes read = %d",bytes_read));
        }
        return bytes_read;
     }

    /**
     * Reads rows i and i+1 from two blocks two apart, then jumps to the next group of 2*q_f1.TD
     * blocks. Plane 0 takes blocks 0 and 2, plane 1 takes blocks 1 and 3, and plane 2 takes blocks
     * 4 and 6; with q_f1.TD = 4, plane 1's next pair is blocks 9 and 11.
     */
    public static int get_varian_ser_3D_XY_order_2(int plane, global_par gp, data_par q, data_par q_f1, data_par q_f2) {

          // note read 3Ds two XY planes at a time because of interleaved
        DataFileHeader fh = new DataFileHeader();
        DataBlockHeader bh = new DataBlockHeader();
        byte fh_byte[] = new byte[32];     // file header buffer
        byte bh_byte[] = new byte[28];     // block header buffer
        int bytes_read = 0;
        int offset = 0;

        int block_size = q.TD*4+28;
        boolean error = false;

        // read the file header
        try {
            for (int i = 0; i < 32; i++) {
                fh_byte[i] = gp.ser_buffer[i];
            }
        } catch (Exception ex) {
            Util.show_and_log("get_varian_ser_3D_XY 2():  ", ex.getMessage());
            return -1;
        }

        bytes_read += 32;
        ByteBuffer bb_fh = ByteBuffer.wrap(fh_byte);
        fh.nblocks = bb_fh.getInt(0);
        fh.np = bb_fh.getInt(8);
        fh.status = bb_fh.getShort(26);
        fh.nbheaders = bb_fh.getInt(28);

        // transfer to data_par
        q.nblocks = fh.nblocks;


        // Each pair of planes starts four blocks after the previous pair, and plane%2 shifts by
        // one block within it.
        offset = 32 + 4*(plane/2)*block_size + plane%2 * block_size;

        byte[] b = new byte[4];
         for (int i = 0; i < q_f2.TD; i+=2) {
            // get the plane header  (28  bytes)
            for (int k = 0; k < 28; k++) {
                bh_byte[k] = gp.ser_buffer[k + offset];
            }

            ByteBuffer bb_bh = ByteBuffer.wrap(bh_byte);
            bh.status = bb_bh.getShort(2);
            bh.index = bb_bh.getShort(4);
            offset += 28;
            bytes_read += 28;

            
            for (int j = 0; j < q.TD; j++) {
                try {
                    // read block of data
                    for (int ii=0;ii<4;ii++) {
                        b[ii] = gp.ser_buffer[ii+offset];
                    }
                    ByteBuffer bb_data = ByteBuffer.wrap(b);

                    if ((bh.status & 4) != 0 ) {     // integer data            //
                        gp.ser[i][j] = (double) (bb_data.getInt());
                    }
                    if ((bh.status & 8) != 0 )  {    // float (32 bits) data
                        gp.ser[i][j] = 8192.0 * bb_data.getFloat();
                    }
                    bytes_read += 4;
                    offset += 4;
                } catch (Exception ex) {
                    Util.show_and_log("get_varian_ser_XY 2():  ", ex.getMessage());
                    error = true;
                    break;
                }
            }
            
            // Passes the whole next block and the 28-byte header of the one after, landing on that
            // block's values; that header is not parsed, so the status from the first header
            // decides the format of row i+1.
            offset += block_size + 28;    // skip the next block and its header
 
            // get the next XY plane at i+1
            for (int j = 0; j < q.TD; j++) {
                try {
                    // read block of data
                    for (int ii=0;ii<4;ii++) {
                        b[ii] = gp.ser_buffer[ii+offset];
                    }
                    ByteBuffer bb_data = ByteBuffer.wrap(b);

                    if ((bh.status & 4) != 0 ) {     // integer data            //
                        gp.ser[i+1][j] = (double) (bb_data.getInt());
                    }
                    if ((bh.status & 8) != 0 )  {    // float (32 bits) data
                        gp.ser[i+1][j] = 8192.0 * bb_data.getFloat();
                    }
                    bytes_read += 4;
                    offset += 4;
                } catch (Exception ex) {
                    Util.show_and_log("get_varian_ser_XY 2():  ", ex.getMessage());
                    error = true;
                    break;
                }
            }
            if (error) break;

            // During the step, offset advanced by the first block, the skipped block and the
            // second block, 3*block_size in all. Adding 2*q_f1.TD*block_size and removing those 3
            // places offset 2*q_f1.TD blocks past where the step began.
            offset += 2*q_f1.TD*block_size;   // get the next two plane headers for next 2 XY planes
            offset -= 3*block_size;           // get rid of the plane headers

        }

        if (gp.log_on) {
            Util.log_error(String.format("get_varian_ser_3D_XY 2(): bytes read = %d",bytes_read));
        }
        return bytes_read;
     }


    /**
     * Reads rows i and i+1 from two adjacent blocks, parsing both headers, then moves on by a
     * group of 2*q_f1.TD blocks. With q_f1.TD = 4, plane 1 reads blocks 2 and 3, then 10 and 11.
     */
    public static int get_varian_ser_3D_XY_order_1(int plane, global_par gp, data_par q, data_par q_f1, data_par q_f2) {

          // note read 3Ds two XY planes at a time because of interleaved
        DataFileHeader fh = new DataFileHeader();
        DataBlockHeader bh = new DataBlockHeader();
        byte fh_byte[] = new byte[32];     // file header buffer
        byte bh_byte[] = new byte[28];     // block header buffer
        int bytes_read = 0;
        int offset = 0;

        int block_size = q.TD*4+28;
        boolean error = false;

        // read the file header
        try {
            for (int i = 0; i < 32; i++) {
                fh_byte[i] = gp.ser_buffer[i];
            }
        } catch (Exception ex) {
            Util.show_and_log("get_varian_ser_3D_XZ 1():  ", ex.getMessage());
            return -1;
        }

        bytes_read += 32;
        ByteBuffer bb_fh = ByteBuffer.wrap(fh_byte);
        fh.nblocks = bb_fh.getInt(0);
        fh.np = bb_fh.getInt(8);
        fh.status = bb_fh.getShort(26);
        fh.nbheaders = bb_fh.getInt(28);

        // transfer to data_par
        q.nblocks = fh.nblocks;

        // Each plane owns the two adjacent blocks at position 2*plane within every group, so plane
        // p begins 2p blocks after the file header.
        offset = 32 + 2*plane*block_size;
        byte[] b = new byte[4];

         for (int i = 0; i < q_f2.TD; i+=2 ) {
            // get the plane header  (28  bytes)
            for (int k = 0; k < 28; k++) {
                bh_byte[k] = gp.ser_buffer[k + offset];
            }

            ByteBuffer bb_bh = ByteBuffer.wrap(bh_byte);
            bh.status = bb_bh.getShort(2);
            bh.index = bb_bh.getShort(4);
            offset += 28;
            bytes_read += 28;

            
            for (int j = 0; j < q.TD; j++) {
                try {
                    // read block of data
                    for (int ii=0;ii<4;ii++) {
                        b[ii] = gp.ser_buffer[ii+offset];
                    }
                    ByteBuffer bb_data = ByteBuffer.wrap(b);

                    if ((bh.status & 4) != 0 ) {     // integer data            //
                        gp.ser[i][j] = (double) (bb_data.getInt());
                    }
                    if ((bh.status & 8) != 0 )  {    // float (32 bits) data
                        gp.ser[i][j] = 8192.0 * bb_data.getFloat();
                    }
                    bytes_read += 4;
                    offset += 4;
                } catch (Exception ex) {
                    Util.show_and_log("get_varian_ser_XY 1(): ", ex.getMessage());
                    error = true;
                    break;
                }
            }
            // The second header sits right after the first row's values, so no skip is needed
            // between the two blocks.
            for (int k = 0; k < 28; k++) {
                bh_byte[k] = gp.ser_buffer[k + offset];
            }

            ByteBuffer bb_bh2 = ByteBuffer.wrap(bh_byte);
            bh.status = bb_bh2.getShort(2);
            bh.index = bb_bh2.getShort(4);
            offset += 28;
            bytes_read += 28;

            // get the next XY plane at i+1
            for (int j = 0; j < q.TD; j++) {
                try {
                    // read block of data
                    for (int ii=0;ii<4;ii++) {
                        b[ii] = gp.ser_buffer[ii+offset];
                    }
                    ByteBuffer bb_data = ByteBuffer.wrap(b);

                    if ((bh.status & 4) != 0 ) {     // integer data            //
                        gp.ser[i+1][j] = (double) (bb_data.getInt());
                    }
                    if ((bh.status & 8) != 0 )  {    // float (32 bits) data
                        gp.ser[i+1][j] = 8192.0 * bb_data.getFloat();
                    }
                    bytes_read += 4;
                    offset += 4;
                } catch (Exception ex) {
                    Util.show_and_log("get_varian_ser_XY 1(): ", ex.getMessage());
                    error = true;
                    break;
                }
            }

            if (error) break;

            // The two blocks just read already moved offset by 2*block_size, so this completes a
            // move of 2*q_f1.TD blocks from the start of the step.
            offset +=  2*q_f1.TD*block_size - 2*block_size;

        }

        if (gp.log_on) {
            Util.log_error(String.format("get_varian_ser_3D_XY 1(): bytes read = %d",bytes_read));
        }
        return bytes_read;
     }


    /**
     * Reads the whole file into gp.ser_buffer, the source every reader above decodes from. It
     * returns the byte length, -1 if the file can't be opened and -3 if reading fails. The buffer
     * is sized from the file length cast to int.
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
               // read file into byte buffer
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
