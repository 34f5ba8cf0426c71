/*
 * Reads and writes an 8-byte FlatBuffers struct: short row id at byte 0, short column id at byte 2
 * and float value at byte 4.
 */
package com.obvitro.semtag;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

public final class MatrixElem extends Struct {
  public void __init(int _i, ByteBuffer _bb) {bb_pos = _i; bb = _bb;}
  public MatrixElem __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public short rowId() { return bb.getShort(bb_pos + 0); }
  public short colId() { return bb.getShort(bb_pos + 2); }
  public float val() { return bb.getFloat(bb_pos + 4); }

  public static int createMatrixElem(FlatBufferBuilder builder, short row_id, short col_id, float val) {
    // The builder writes from the end backwards, so fields are put in reverse order; prep reserves
    // 8 bytes aligned to 4.
    builder.prep(4, 8);
    builder.putFloat(val);
    builder.putShort(col_id);
    builder.putShort(row_id);
    return builder.offset();
  }
}

// struct MatrixElem, aligned to 4
