/*
 * Declares callbacks that receive a chunk's header fields, its bytes at given offsets, and its
 * trailer fields; implementations supply all handling.
 */
package oblafen.chunk;

public interface ChunkReceiver {
    void onChunkHeader(String userInput, int msgId, int lenFilePath, int typeReserved, long toId, int opcode, byte[] son);

    void writeBytes(byte[] b, long off);

    void writeBytesRange(byte[] buf, long off, long bufOff, boolean isTil);

    void onChunkTrailer(String str, int userType, int res1, int res2, long longData, int opcode, byte[] data);
}
