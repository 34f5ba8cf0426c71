/*
 * Reads and builds a FlatBuffers table with six fields: two vectors of 8-byte structs, a vector of
 * shorts, two floats and an int. Reading starts at getRootAsPayload, and each accessor looks up
 * its vtable slot, returning null or 0 when the field is absent. Building needs the vectors made
 * first, then either createPayload or startPayload with the add calls and endPayload, and then
 * finishPayloadBuffer before the bytes can be read as a root.
 */
package com.obvitro.semtag;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class Payload extends Table {
  public static Payload getRootAsPayload(ByteBuffer _bb) { return getRootAsPayload(_bb, new Payload()); }
  /**
   * Reads the root offset at the buffer's current position and adds that position to get the table
   * start; the byte order is forced to little-endian because FlatBuffers stores data that way.
   */
  public static Payload getRootAsPayload(ByteBuffer _bb, Payload obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb); }
  /**
   * The vtable sits at the table start minus the signed int stored there, and its first short is
   * its size in bytes.
   */
  public void __init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; vtable_start = bb_pos - bb.getInt(bb_pos); vtable_size = bb.getShort(vtable_start); }
  public Payload __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public MatrixElem rerankData(int j) { return rerankData(new MatrixElem(), j); }
  /**
   * j must be below rerankDataLength(); element j starts at the vector start plus j*8, the struct
   * size.
   */
  public MatrixElem rerankData(MatrixElem obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__vector(o) + j * 8, bb) : null; }
  public int rerankDataLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
  public VectorElem scores(int j) { return scores(new VectorElem(), j); }
  public VectorElem scores(VectorElem obj, int j) { int o = __offset(6); return o != 0 ? obj.__assign(__vector(o) + j * 8, bb) : null; }
  public int scoresLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }
  public short autoOn(int j) { int o = __offset(8); return o != 0 ? bb.getShort(__vector(o) + j * 2) : 0; }
  public int autoOnLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }
  public ByteBuffer autoOnAsByteBuffer() { return __vector_as_bytebuffer(8, 2); }
  public float addScore() { int o = __offset(10); return o != 0 ? bb.getFloat(o + bb_pos) : 0; }
  public float removeScore() { int o = __offset(12); return o != 0 ? bb.getFloat(o + bb_pos) : 0; }
  public int nSuggested() { int o = __offset(14); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public static int createPayload(FlatBufferBuilder builder,
      int rerank_dataOffset,
      int scoresOffset,
      int auto_onOffset,
      float add_score,
      float remove_score,
      int n_suggested) {
    // Fields go in reverse index order; vectors must be built before this, as the builder cannot
    // start one while the table is open.
    builder.startObject(6);
    Payload.addNSuggested(builder, n_suggested);
    Payload.addRemoveScore(builder, remove_score);
    Payload.addAddScore(builder, add_score);
    Payload.addAutoOn(builder, auto_onOffset);
    Payload.addScores(builder, scoresOffset);
    Payload.addRerankData(builder, rerank_dataOffset);
    return Payload.endPayload(builder);
  }

  public static void startPayload(FlatBufferBuilder builder) { builder.startObject(6); }
  public static void addRerankData(FlatBufferBuilder builder, int rerankDataOffset) { builder.addOffset(0, rerankDataOffset, 0); }
  public static void startRerankDataVector(FlatBufferBuilder builder, int numElems) { builder.startVector(8, numElems, 4); }
  public static void addScores(FlatBufferBuilder builder, int scoresOffset) { builder.addOffset(1, scoresOffset, 0); }
  public static void startScoresVector(FlatBufferBuilder builder, int numElems) { builder.startVector(8, numElems, 4); }
  public static void addAutoOn(FlatBufferBuilder builder, int autoOnOffset) { builder.addOffset(2, autoOnOffset, 0); }
  /**
   * Shorts are added from last to first because the builder grows backwards, so for {7, 9}
   * autoOn(0) reads 7 and autoOn(1) reads 9.
   */
  public static int createAutoOnVector(FlatBufferBuilder builder, short[] data) { builder.startVector(2, data.length, 2); for (int i = data.length - 1; i >= 0; i--) builder.addShort(data[i]); return builder.endVector(); }
  public static void startAutoOnVector(FlatBufferBuilder builder, int numElems) { builder.startVector(2, numElems, 2); }
  /**
   * A value equal to the default 0 is left out unless the builder forces defaults, and addScore()
   * then still reads 0.
   */
  public static void addAddScore(FlatBufferBuilder builder, float addScore) { builder.addFloat(3, addScore, 0); }
  public static void addRemoveScore(FlatBufferBuilder builder, float removeScore) { builder.addFloat(4, removeScore, 0); }
  public static void addNSuggested(FlatBufferBuilder builder, int nSuggested) { builder.addInt(5, nSuggested, 0); }
  public static int endPayload(FlatBufferBuilder builder) {
    int o = builder.endObject();
    return o;
  }
  public static void finishPayloadBuffer(FlatBufferBuilder builder, int offset) { builder.finish(offset); }
}
