/*
 * Reads and writes a simple archive: an 18-byte zero header followed by entries. Each entry is a
 * varint header (magic, body size, meta size), then a meta block holding flags, a random seed and
 * the entry path XORed with that seed, then the body XORed with the same seed. appendFileToArchive
 * builds an entry with createEntry and makeBlock, then streams the file through copyStreamXor.
 * walk reads entries back with readBaseHeader and readDataEntry, recursing into directory zones
 * and handing each file entry to an EntryVisitor after passing the seed to the stream's setKey.
 * openEntryStream uses walk to stop at a named entry and return the stream at that point.
 */
package com.brividex.api.pay.util;

import com.mb.mp.api.util.XorInputStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

@SuppressWarnings("unused")
public class ArchiveIo {
    /**
     * Returned by walk when a visitor accepts an entry; walk otherwise returns 0 when it runs out
     * of entries and -1 on any error.
     */
    public static final int RESULT_FOUND = 1;

    /**
     * Bit in DataEntryMeta.flags that createEntry sets for directories; walk skips the body of
     * entries carrying it instead of visiting them.
     */
    public static final int FLAG_DIRECTORY = 1;
    public static final int FLAG_STREAMED = 2;

    /**
     * Magic values keep a family in the high 16 bits, compared under MAGIC_MASK, and an entry kind
     * in the low 16 bits; createEntry writes 0x31024101, which is DATA_MAGIC combined with
     * ENTRY_KIND_DIR.
     */
    public static final int DIR_MAGIC = 0x31010000;
    public static final int DATA_MAGIC = 0x31020000;
    public static final int MAGIC_MASK = 0xffff0000;
    public static final int LOW_16_MASK = 0xffff;

    public static final int ENTRY_KIND_DIR = 0x4101;
    public static final int ENTRY_KIND_DATA = 0x4102;

    /**
     * Length of the all-zero archive header that writeZeroHeader writes into an empty archive and
     * skipArchiveHeader skips before the first entry.
     */
    public static final int BASE_HEADER_SIZE = 18;

    /**
     * Thrown by readBaseHeader only when the stream ends before the first byte of an entry header,
     * which walk treats as the normal end of a zone rather than an error.
     */
    public static class EndOfDataException extends Exception {
        public EndOfDataException() {
            super();
        }

        public EndOfDataException(String s) {
            super(s);
        }
    }

    /**
     * Called by walk for each data entry that is not a directory, with the stream at the start of
     * the entry's body and the entry's seed passed to setKey; returning true stops the walk with
     * RESULT_FOUND and leaves the stream there.
     */
    public interface EntryVisitor {
        boolean visit(DataEntry de, InputStream in);
    }

    /**
     * In-memory form of one entry: header sizes and decoded meta; when built by createEntry, body
     * holds the serialized header block rather than file content.
     */
    public static class DataEntry {
        public DataEntry(BaseHeader header) {
            this.header = header;
        }

        /**
         * The accessors fall back to 0, an empty string or null when meta or header is missing, so
         * a partly read entry can still be queried.
         */
        public int getMetaFlags() {
            return meta==null ? 0 :meta.flags;
        }

        public boolean hasDirectoryFlag() {
            return (getMetaFlags()&FLAG_DIRECTORY)!=0;
        }

        public String getPath() {
            return meta==null ? "" : meta.path;
        }

        public int getBodySize() {
            return this.header==null ? 0 : this.header.bodySize;
        }

        public byte[] getSeed() {
            return this.meta==null ? null : this.meta.seed;
        }

        /**
         * Checks the header before the meta and logs the first failure; it returns false rather
         * than throwing, and walk turns that into its own exception.
         */
        public boolean verifyEntry() {
            boolean ok = false;
            try {
                if (this.header == null) {
                    throw new Exception("empty baseHeader");
                }
                if (!this.header.verifyHeader()) {
                    throw new Exception("baseHeader verify failed");
                }
                if (this.meta == null) {
                    throw new Exception("empty meta");
                }
                if (!this.meta.verifyMeta()) {
                    throw new Exception("meta verify failed");
                }
                ok = true;
            } catch (Exception x) {
                Logger.logError(x);
            }
            return ok;
        }

        @Override
        public String toString() {
            return PayUtil.dumpObject(this);
        }

        public DataEntryMeta meta;
        public byte[] body;
        public BaseHeader header;

    }

    /**
     * Null and the empty string both count as empty.
     */
    public static boolean isNotEmpty(String s) {
        return s != null && !s.equals("");
    }

    /**
     * Meta block of a data entry as read by readEntryMeta: flags, the random seed, the path XORed
     * with that seed, and the decoded path.
     */
    public static class DataEntryMeta {
        public int flags;
        public String path;
        public byte[] seed;
        public byte[] pathCipher;

        /**
         * Only the decoded path is checked; a null or empty path fails, so an entry must name
         * something to pass walk.
         */
        public boolean verifyMeta() {
            boolean ok = false;
            try {
                if (!isNotEmpty(this.path)) {
                    throw new PayException("invalid path");
                }
                ok = true;
            } catch (Throwable x) {
                Logger.logError(x, "DataEntryMeta.verify error: " + x);
            }
            return ok;
        }

        @Override
        public String toString() {
            return PayUtil.dumpObject(this);
        }
    }

    /**
     * Entry header decoded from three varints; the defaults 0 and -1 make verifyHeader fail for a
     * header whose fields were never read.
     */
    public static class BaseHeader {
        public int magic = 0;
        public int bodySize = -1;
        public int metaSize = -1;

        public boolean hasDirMagic() {
            return (this.magic & MAGIC_MASK) == DIR_MAGIC;
        }

        public boolean hasDataMagic() {
            return (this.magic & MAGIC_MASK) == DATA_MAGIC;
        }

        public int getMagicBase() {
            return this.magic & MAGIC_MASK;
        }

        public int getMagicKind() {
            return this.magic & LOW_16_MASK;
        }

        /**
         * Matches the data family with kind ENTRY_KIND_DIR, the combination createEntry writes for
         * every appended file or directory.
         */
        public boolean isDataEntryHeader() {
            return getMagicBase() == DATA_MAGIC
                && getMagicKind() == ENTRY_KIND_DIR;
        }

        /**
         * Matches the directory family, whose body walk treats as a nested zone of entries.
         */
        public boolean isDirEntryHeader() {
            return getMagicBase() == DIR_MAGIC
                && getMagicKind() == ENTRY_KIND_DIR;
        }

        /**
         * Rejects a zero magic and negative sizes, which also covers fields left at their
         * defaults.
         */
        public boolean verifyHeader() {
            boolean ok = false;
            try {
                if (this.magic == 0) {
                    throw new PayException("invalid magicNo");
                }
                if (this.bodySize < 0) {
                    throw new PayException("invalid bodySize: " + this.bodySize);
                }
                if (this.metaSize < 0) {
                    throw new PayException("invalid metaSize: " + this.metaSize);
                }
                ok = true;
            } catch (Exception x) {
                Logger.logError(x, "BaseHeader.verify error: " + x);
            }
            return ok;
        }

        @Override
        public String toString() {
            return PayUtil.dumpObject(this);
        }
    }

    /**
     * Returns RESULT_FOUND, 0 when entries run out, or -1 after logging any error. size goes to
     * setRelativeDeadLine at the start, and the deadline returned there is restored after each
     * nested zone or missed entry before the next header is read; walkArchiveFile and
     * openEntryStream pass -1.
     */
    static public int walk(XorInputStream in, long size, EntryVisitor ev) {
        int result = 0;
        try {
            long originalDeadline = in.setRelativeDeadLine(size);
            // A nested call starts with the position already past the archive header, so only the
            // top-level call skips those bytes.
            skipArchiveHeader(in);
            BaseHeader bh = null;
            DataEntry de = null;
            for (;;) {
                try {
                    // Besides a visitor match, EndOfDataException here is the only normal way out
                    // of the loop.
                    bh = readBaseHeader(in);
                } catch (EndOfDataException x) {
                    break;
                }
                if ((bh == null) || !bh.verifyHeader()) {
                    throw new Exception("readBaseHeader failed");
                }
                // A directory zone: its meta is skipped and its body is walked recursively as its
                // own run of entries; a match inside ends this loop too, and a nested failure
                // fails the whole walk.
                if (bh.isDirEntryHeader()) {
                    skipFully(in, bh.metaSize);
                    result = walk(in, bh.bodySize, ev);
                    if (result == RESULT_FOUND) {
                        break;
                    } else if (result < 0) {
                        throw new Exception("parse zone error");
                    }
                    in.setDeadLine(originalDeadline);
                } else if (bh.isDataEntryHeader()) {
                    // The meta block is read under a deadline of metaSize bytes, then the saved
                    // deadline is put back before the body is handled.
                    long savedDeadline = in.getDeadLine();
                    in.setRelativeDeadLine(bh.metaSize);
                    de = readDataEntry(bh, in);
                    if ((de == null) || !de.verifyEntry()) {
                        throw new Exception("readDataEntryHeader error");
                    }
                    in.setDeadLine(savedDeadline);// restore deadline
                    // Directory-flagged entries made by createEntry have bodySize 0, so this skip
                    // reads nothing for them.
                    if (de.hasDirectoryFlag()) {
                        skipFully(in, de.getBodySize());
                    } else {
                        // Computed before the visitor runs, so seek can resync however much of
                        // the body the visitor consumed.
                        long offsetToNextEntry = in.getPosition() + de.getBodySize();
                        in.setRelativeDeadLine(de.getBodySize());
                        // The seed that XORed the path also keyed the body in appendFileToArchive,
                        // so it is installed before the visitor reads.
                        in.setKey(de.getSeed());
                        boolean isFound = false;
                        if (ev != null) {
                            isFound = ev.visit(de, in);
                        }
                        // On a match the key, position and deadline are left as they are, so the
                        // caller can go on reading this body from the stream.
                        if (isFound) {
                            result = RESULT_FOUND;
                            break;
                        }
                        // After a miss the key is cleared, the stream is moved to the next entry,
                        // and the outer deadline is restored, in that order.
                        in.clearKey();
                        in.seek(offsetToNextEntry);
                        in.setDeadLine(originalDeadline);
                    }
                } else {
                    // Entries with any other magic are stepped over whole; the skip must cover
                    // body and meta exactly or the walk fails.
                    int skipSize = bh.bodySize + bh.metaSize;
                    if (in.skip(
                        skipSize) != skipSize)
                        throw new Exception("skip error.2");
                }
            }
        } catch (Throwable x) {
            Logger.logError(x);
            result = -1;
        }
        return result;
    }

    /**
     * Only position 0 means the archive header is still ahead; positions 1 to 17 lie inside it and
     * are rejected, while anything from 18 on is left alone.
     */
    public static void skipArchiveHeader(XorInputStream in) throws Exception {
        // skip archive header
        if (in.getPosition() == 0) {
            skipFully(in, BASE_HEADER_SIZE);
        } else if (in.getPosition() < BASE_HEADER_SIZE) {
            throw new Exception("wrong place: " + in.getPosition());
        }
    }

    /**
     * Copies until read returns 0 or -1 and returns the byte count, or -1 after an IOException;
     * the count is an int, so more than Integer.MAX_VALUE bytes overflows it.
     */
    public static int copyStream(InputStream in, OutputStream out) {
        int streamLength = 0;
        try {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                streamLength += n;
            }
        } catch (IOException x) {
            Logger.logError(x);
            streamLength = -1;
        }
        return streamLength;
    }

    /**
     * Each read asks for the smaller of the remaining limit and the buffer size; with lim 2500 the
     * reads request 1024, 1024 and 452. Returns the count copied, which is below lim if the stream
     * ends first, or -1 on IOException.
     */
    public static int copyStreamLimited(InputStream in, OutputStream out, int lim) {
        int copyLen = 0;
        try {
            byte[] buf = new byte[1024];
            int len;
            while (copyLen < lim) {
                len = lim - copyLen;
                // limit copy length
                if (len > buf.length) {
                    len = buf.length;
                }
                int n = in.read(buf, 0, len);
                if (n > 0) {
                    out.write(buf, 0, n);
                    copyLen += n;
                } else {
                    break;
                }
            }
        } catch (IOException x) {
            Logger.logError(x);
            copyLen = -1;
        }
        return copyLen;
    }

    /**
     * keyOffset carries the key position across buffers so the XOR continues where the last chunk
     * stopped: with a 5-byte key, a 1024-byte read resumes at offset 4. The key must be non-empty,
     * since key.length is a divisor.
     */
    public static int copyStreamXor(InputStream in, OutputStream out, byte[] key) {
        int streamLen = 0;
        try {
            byte[] buf = new byte[1024];
            int len;
            int keyOffset = 0;
            while ((len = in.read(buf)) > 0) {
                byte[] orgBytes = xorBytesFrom(buf, 0, len, key,keyOffset);
                keyOffset =(keyOffset+len)%key.length;
                out.write(orgBytes, 0, len);
                streamLen += len;
            }
        } catch (IOException x) {
            Logger.logError(x);
            streamLen = -1;
        }
        return streamLen;
    }

    /**
     * Walks the whole archive from its start and returns walk's result, or -1 if the file is
     * missing or the walk fails; the stream is closed in every case.
     */
    public static int walkArchiveFile(String pkgFilePath, EntryVisitor ev) {
        int result;

        XorInputStream in = null;
        try {
            File pkgFile = new File(pkgFilePath);
            if (!pkgFile.exists()) {
                throw new PayException("archive file does NOT exist: " + pkgFilePath);
            }
            in = new XorInputStream(pkgFile);
            result = walk(in, -1, ev);
            if (result < 0) {
                throw new PayException("walk failed");
            }
        } catch (Exception x) {
            Logger.logError(x, "" + x);
            result = -1;
        } finally {
            closeInputQuietly(in);
        }
        return result;
    }

    /**
     * Reads magic, bodySize and metaSize as varints in the order makeBlock writes them. An end of
     * stream at the magic signals a clean end; any other failure, including a header cut short, is
     * logged and gives null.
     */
    public static BaseHeader readBaseHeader(InputStream in)
        throws EndOfDataException {
        BaseHeader bh = null;
        try {
            bh = new BaseHeader();
            try {
                bh.magic = readLength(in);
            } catch (EOFException x) {
                throw new EndOfDataException();
            }
            bh.bodySize = readLength(in);
            bh.metaSize = readLength(in);
        } catch (EndOfDataException x) {
            throw x;
        } catch (Exception x) {
            Logger.logError(x);
            bh = null;
        }
        return bh;
    }

    /**
     * The layout matches createEntry: a flags varint, then the seed, then the path cipher, each
     * byte array length-prefixed; the path is the cipher XORed with the seed and decoded as UTF-8.
     * Any failure gives null.
     */
    public static DataEntryMeta readEntryMeta(InputStream in) {
        DataEntryMeta meta = null;
        try {
            meta = new DataEntryMeta();
            meta.flags = readLength(in);
            meta.seed = readBytes(in);
            meta.pathCipher = readBytes(in);
            byte[] pathBytes = xorWithKey(meta.pathCipher, meta.seed);
            meta.path = new String(pathBytes, "UTF-8");
        } catch (Exception x) {
            Logger.logError(x);
            meta = null;
        }
        return meta;
    }

    /**
     * The body is not read here; it stays in the stream for walk to skip or hand to the visitor.
     */
    public static DataEntry readDataEntry(BaseHeader baseHeader, InputStream in) {
        DataEntry de = null;
        try {
            de = new DataEntry(baseHeader);
            de.meta = readEntryMeta(in);
        } catch (Exception x) {
            Logger.logError(x);
            de = null;
        }
        return de;
    }

    /**
     * Builds the header block for a file or directory without writing anything: the meta is
     * serialized, wrapped by makeBlock and stored in de.body, while de.meta keeps the decoded
     * fields. Returns null if the file is missing, its length does not fit an int, or the path
     * cannot be enciphered.
     */
    public static DataEntry createEntry(File targetFile, String path) {

        DataEntry de = null;
        try {

            BaseHeader base = new BaseHeader();
            byte[] metadata;

            if (!targetFile.exists()) {
                throw new FileNotFoundException("file does NOT exist: " + targetFile.getAbsolutePath());
            }
            int bodySize = 0;
            ByteArrayOutputStream meta = new ByteArrayOutputStream();
            int flags = 0;
            if (targetFile.isDirectory()) {
                flags |= FLAG_DIRECTORY;
            } else {
                // Directories get bodySize 0 and FLAG_DIRECTORY. Files larger than
                // Integer.MAX_VALUE do not fit the int and are rejected.
                bodySize = (int)targetFile.length();
                if (bodySize != targetFile.length()) {
                    throw new Exception("invalid src file length: " + targetFile.length());
                }
            }
            writeLength(meta, flags);// entry flags

            DataEntryMeta entryMeta = new DataEntryMeta();

            // body.
            byte[] pathBytes = path.getBytes("UTF-8");
            // The seed length is random between half the path length (at least 1) and the path
            // length; a 7-byte path gets 3 to 6 bytes. An empty path gives an empty cipher and is
            // rejected below.
            byte[] seed = randomBytesFor(pathBytes);
            byte[] pathCipher = xorWithKey(pathBytes, seed);
            if ((pathCipher == null) || (pathCipher.length < 1)) {
                throw new Exception(String.format("puzzle path failed p(%s)", path));
            }
            // write seed
            writeBytes(meta, seed);
            // write puzzle path;
            writeBytes(meta, pathCipher);

            entryMeta.flags = flags;
            entryMeta.path = path;
            entryMeta.pathCipher = pathCipher;
            entryMeta.seed = seed;

            metadata = meta.toByteArray();

            base.magic = DATA_MAGIC | ENTRY_KIND_DIR;
            base.metaSize = metadata.length;
            base.bodySize = bodySize;

            // base.bodySize records the file length, but the body bytes themselves are added later
            // by appendFileToArchive.
            byte[] headerBlock = makeBlock(ENTRY_KIND_DIR, metadata, base.bodySize);

            // last step. assemble fields
            de = new DataEntry(base);
            de.meta = entryMeta;
            de.body = headerBlock;

        } catch (Throwable x) {
            Logger.logError(x);
            de = null;
        }
        return de;
    }

    /**
     * Close errors are swallowed so cleanup in finally blocks never replaces the outcome already
     * reached.
     */
    public static void closeOutputQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (Throwable x) {
            }
        }
    }

    public static void closeInputQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Throwable x) {
            }
        }
    }

    public static void writeLength(OutputStream out, int len)
        throws IOException {
        writeVarInt(out, len);
    }

    /**
     * Writes a varint byte length, then the UTF-8 bytes; readString reads the same layout.
     */
    public static void writeString(OutputStream out, String s)
        throws IOException {
        byte[] bytes = s.getBytes("UTF-8");
        int len = bytes.length;
        writeVarInt(out, len);
        if (len > 0) {
            out.write(bytes);
        }
    }

    /**
     * Most significant byte first: 0x01020304 becomes 01 02 03 04.
     */
    public static void writeInt32BE(OutputStream out, int x)
        throws IOException {
        out.write((x >>> 24) & 0xFF);
        out.write((x >>> 16) & 0xFF);
        out.write((x >>> 8) & 0xFF);
        out.write(x & 0xFF);
    }

    /**
     * Seven bits per byte, low group first, with the high bit set on every byte but the last; 300
     * becomes 0xAC 0x02. The unsigned shift makes negatives end after five bytes, so -1 becomes FF
     * FF FF FF 0F.
     */
    public static void writeVarInt(OutputStream out, int n)
        throws IOException {
        for (int i = 0;
             i < 5;
             ++i) {
            int b = n & 0x7F;
            n = n >>> 7;
            if (n == 0) {
                out.write(b);
                break;
            } else {
                out.write(b | 0x80);
            }
        }
    }

    /**
     * Uses the same varint length prefix as writeString and is read back by readBytes.
     */
    public static void writeBytes(OutputStream out, byte[] src)
        throws IOException {
        writeVarInt(out, src.length);
        if (src.length > 0) {
            out.write(src);
        }
    }

    /**
     * Appends one entry, first writing the 18-byte zero header if the archive is missing or empty.
     * The header block goes out before the body, which is XORed with the entry's seed; directories
     * get no body. Returns false after logging any failure.
     */
    public static boolean appendFileToArchive(String payFilePath, String filePath, String fileId) {
        boolean ok = true;

        FileOutputStream fos = null;
        FileInputStream in = null;
        try {
            File payFile = new File(payFilePath);
            File file = new File(filePath);
            if (!file.exists()) {
                throw new FileNotFoundException("src file NOT found: " + file.getAbsolutePath());
            }
            boolean isEmptyPayFile = false;
            if (!payFile.exists()) {
                isEmptyPayFile = true;
            } else if (payFile.length() == 0) {
                isEmptyPayFile = true;
            }
            // Opened in append mode so existing entries stay in place.
            fos = new FileOutputStream(payFile, true);
            if (isEmptyPayFile) {
                writeZeroHeader(fos);
            }

            // 1st pkg header
            DataEntry de = ArchiveIo.createEntry(file, fileId);
            if ((de == null)||(de.body==null)) {
                throw new Exception("make entry header failed");
            }
            // write entry header
            fos.write(de.body, 0, de.body.length);
            // second, body
            if (!file.isDirectory()) {
                in = new FileInputStream(file);
                int copyLen = copyStreamXor(in, fos, de.getSeed());
                // The count is compared with the length cast to int; createEntry has already
                // rejected files whose length does not fit an int.
                if (copyLen != (int) file.length()) {
                    throw new Exception("file data copy failed");
                }
            }
        } catch (Throwable x) {
            Logger.logError(x);
            ok = false;
        } finally {
            closeOutputQuietly(fos);
            closeInputQuietly(in);
        }
        return ok;
    }

    /**
     * Returns exactly min bytes when max is not above min; otherwise the length runs from min up
     * to max - 1, with every byte drawn from SecureRandom.
     */
    public static byte[] randomBytes(int min, int max) {
        ByteArrayOutputStream rv = new ByteArrayOutputStream();
        SecureRandom sr = new SecureRandom();
        int range = max - min;
        if (range <= 0) {
            // no need random
        } else {
            min = min + sr.nextInt(range);
        }
        for (int i = 0; i < min; i++) {
            rv.write(sr.nextInt() & 0xFF);
        }
        return rv.toByteArray();
    }

    /**
     * Writes DATA_MAGIC combined with kind, the given bodySize, the length of body, and then body
     * itself; createEntry passes the meta block as body, and bodySize describes data written
     * afterwards. Returns null on failure.
     */
    public static byte[] makeBlock(int kind, byte[] body, int bodySize) {
        byte[] rv = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // magic
            writeLength(baos, DATA_MAGIC | kind);
            // body size;
            int bl = body!=null ? body.length : 0;
            writeLength(baos, bodySize);
            writeLength(baos, bl);
            // write body
            if (body != null) {
                baos.write(body, 0, bl);
            }
            rv = baos.toByteArray();
        } catch (Throwable x) {
            Logger.logError(x);
            rv = null;
        }
        return rv;
    }

    /**
     * This is the fixed-size header that skipArchiveHeader expects at position 0.
     */
    public static void writeZeroHeader(OutputStream out) throws Exception {
        byte[] baseHeader = new byte[BASE_HEADER_SIZE];
        Arrays.fill(baseHeader, (byte)0);
        out.write(baseHeader);
    }

    /**
     * A 1-byte input gives a 1-byte seed, a 10-byte input gives 5 to 9 bytes, and an empty input
     * still gives 1 byte.
     */
    public static byte[] randomBytesFor(byte[] seedDerivative) {
        int plainLength = seedDerivative.length;
        int minRandomLength = seedDerivative.length;
        if (minRandomLength >= 2) {
            minRandomLength /= 2;
        } else {
            minRandomLength = 1;
        }
        return randomBytes(minRandomLength, plainLength);
	}

    /**
     * XORs bytes from pos up to end, wrapping the key index back to 0 when it runs past the key;
     * XOR is its own inverse, so the same call enciphers and deciphers. A non-empty range needs a
     * non-empty key.
     */
    public static byte[] xorBytesFrom(byte[] orgBytes,int pos,int end,byte[] byteMask, int keyOffset) {
        ByteArrayOutputStream rv = new ByteArrayOutputStream();
        int p = pos;
        while (p < end) {
            if (keyOffset >= byteMask.length) {
                keyOffset = 0;
            }
            rv.write(((orgBytes[p] & 0xFF) ^ (byteMask[keyOffset] & 0xFF)) & 0xFF);
            ++p;
            ++keyOffset;
        }
        return rv.toByteArray();
    }

    public static byte[] xorWithKey(byte[] orgBytes, byte[] byteMask) {
        return xorBytesFrom(orgBytes,0,orgBytes.length,byteMask, 0);
    }

    /**
     * Throws EOFException whenever read returns anything but 1; readBaseHeader relies on this to
     * detect the end of the archive.
     */
    public static byte readByte(InputStream in)
        throws Exception {
        byte[] d1 = new byte[1];
        if (in.read(d1, 0, 1) != 1) {
            throw new EOFException();
        }
        return d1[0];

    }

    /**
     * Inverse of writeVarInt; it reads at most five bytes, so a fifth byte's continuation bit is
     * ignored and only its low four bits fit in the int.
     */
    public static int readVarInt(InputStream in)
        throws Exception {
        int v = 0;
        for (int i = 0;
             i < 5;
             ++i) {
            byte b = readByte(in);
            v = v | ((b & 0x7F) << (i * 7));
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return v;
    }

    /**
     * The whole length must arrive from a single read; a short read fails, as does a negative
     * varint length.
     */
    public static byte[] readBytes(InputStream in)
        throws Exception {
        byte[] rv = null;

        int len = readVarInt(in);
        int n;

        if (len < 0) {
            throw new IOException("invalid string len");
        } else if (len == 0) {
            rv = new byte[0];
        } else {
            rv = new byte[len];
            if ((n = in.read(rv)) != len) {
                throw new PayException(String.format("read string fail: %s/%s", n, len));
            }
        }
        return rv;
    }

    public static String readString(InputStream in)
        throws Exception {

        String s = null;
        int len = readVarInt(in);
        int n;

        if (len < 0) {
            throw new IOException("invalid string len");
        } else if (len == 0) {
            s = "";
        } else {
            byte[] bytes = new byte[len];
            if ((n = in.read(bytes)) != len) {
                throw new PayException(String.format("read string fail: %s/%s", n, len));
            }
            s = new String(bytes, "UTF-8");
        }
        return s;
    }

    /**
     * Lengths, sizes, flags and magic values all share the varint encoding.
     */
    public static int readLength(InputStream in)
        throws Exception {
        return readVarInt(in);
    }

    /**
     * Big-endian inverse of writeInt32BE, taking exactly four bytes.
     */
    public static int readInt32BE(InputStream in)
        throws Exception {
        int v = 0;

        for (int i = 0;
             i < 4;
             ++i) {
            byte b = readByte(in);
            v = (v << 8) | (b & 0xFF);
        }
        return v;
    }

    /**
     * Negative steps are rejected first; then a single skip call must cover s exactly.
     */
    public static void skipFully(InputStream in, long s) throws IOException {
        if (s < 0) {
            throw new IOException("invalid skip step: " + s);
        }
        long skip = in.skip(s);
        if (skip != s) {
            throw new IOException(String.format("skip failed %s/%s", skip, s));
        }
    }

    /**
     * Returns the archive stream itself, left at the body of the first entry whose decoded path
     * equals entryFileName and keyed with that entry's seed; the caller owns it and must close it.
     * Returns null, with the stream closed, when no entry matches or the walk fails.
     */
    public static InputStream openEntryStream(final String pkgFilePath, final String entryFileName) {
        InputStream is = null;
        XorInputStream in = null;
        try {
            File pkgFile = new File(pkgFilePath);
            if (!pkgFile.exists()) {
                throw new PayException("archive file does NOT exist: " + pkgFilePath);
            }
            in = new XorInputStream(pkgFile);
            int walkResult = walk(in, -1, new EntryVisitor() {

                @Override
                public boolean visit(ArchiveIo.DataEntry de, InputStream in) {
                    String path = de.getPath();
                    return path.equals(entryFileName);
                }

            });
            if (walkResult == RESULT_FOUND) {
                is = in;
            } else if (walkResult == 0) {
                throw new PayException("found Nothing");
            } else {
                throw new PayException("walk failed");
            }
        } catch (Exception x) {
            Logger.logError(x, "" + x);
            closeInputQuietly(in);
        }
        return is;
    }
}
