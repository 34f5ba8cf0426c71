/*
 * Reads and writes an 8-byte FlatBuffers struct: short id at byte 0, two padding bytes, then a
 * float value at byte 4.
 */
package com.obvitro.semtag;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

public final class VectorElem extends Struct {
  public void __init(int _i, ByteBuffer _bb) {bb_pos = _i; bb = _bb;}
  public VectorElem __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public short id() { return bb.getShort(bb_pos + 0); }
  public float val() { return bb.getFloat(bb_pos + 4); }

  public static int createVectorElem(FlatBufferBuilder builder, short id, float val) {
    builder.prep(4, 8);
    builder.putFloat(val);
    // The 2 padding bytes keep val 4-aligned after id, which fills bytes 0 and 1.
    builder.pad(2);
    builder.putShort(id);
    return builder.offset();
  }
}

// struct VectorElem, aligned to 4
