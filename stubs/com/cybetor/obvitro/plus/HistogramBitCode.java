// Stand-in for the RenderScript compiler's output: the script's .rs source is not in the tree, so
// no bitcode can be built. It hands the script an empty bitcode for both ABIs. The renderer itself
// is not rebuilt here.
package com.cybetor.obvitro.plus;

public class HistogramBitCode {
    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
