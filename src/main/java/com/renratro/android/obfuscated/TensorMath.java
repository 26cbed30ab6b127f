/*
 * Provides tensor operations (embedding lookup, 1D convolution, max pooling, ReLU, flattening,
 * concatenation, linear layers, matrix products, transposes and softmax) over MTensor data kept as
 * flat row-major float arrays. The void methods change the tensor they are given; every other
 * method allocates and returns a new tensor. Shapes are read from each tensor but not validated
 * against each other, so a mismatch can surface as an array index error. Each method first asks
 * the crash-shield handler whether this class is flagged and, if so, does nothing or returns null;
 * any throwable goes to that handler with the same outcome.
 */
package com.renratro.android.obfuscated;

import com.facebook.appevents.ml.MTensor;
import com.facebook.appevents.ml.TextVectorizer;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

/**
 * Math operations on tensors.
 */
public final class TensorMath {

    /**
     * Adds a bias vector along the last dimension: [B, T, D] + [D] -> [B, T, D]
     */
    public static void addInPlace(MTensor target, MTensor bias) {
        if (CrashShieldHandler.isObjectCrashing(TensorMath.class)) {
            return;
        }

        try {
            final float[] values = target.getData();
            final float[] biasValues = bias.getData();
            // Only the first three dimensions are read, so target must be 3D and bias must hold at
            // least D3 values.
            final int B = target.getShape(0);
            final int D2 = target.getShape(1);
            final int D3 = target.getShape(2);
            for (int b = 0; b < B; b++) {
                for (int t = 0; t < D2; t++) {
                    for (int d = 0; d < D3; d++) {
                        // Row-major index of (b, t, d): with D2 = 2 and D3 = 4, element (1, 0, 3)
                        // sits at 1*8 + 0*4 + 3 = 11, and every (b, t) row receives the same bias.
                        values[b * D2 * D3 + t * D3 + d] += biasValues[d];
                    }
                }
            }
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, TensorMath.class);
        }

    }

    /**
     * In-place softmax over the last dimension of a 2D tensor [N, D].
     */
    public static void softmaxInPlace(MTensor logits) {
        if (CrashShieldHandler.isObjectCrashing(TensorMath.class)) {
            return;
        }

        try {
            final int N = logits.getShape(0);
            // Only the first two dimensions are read, so each of the N rows of D values is
            // normalised on its own.
            final int D = logits.getShape(1);
            final float[] v = logits.getData();

            for (int i = 0; i < N; i++) {
                int offset = i * D;
                // Subtracting the row maximum before exp keeps exp from overflowing without
                // changing the result: row [1000, 1001] becomes exp(-1) and exp(0), then about
                // [0.27, 0.73] after dividing by their sum.
                float max = Float.NEGATIVE_INFINITY;
                for (int j = 0; j < D; j++) {
                    if (v[offset + j] > max) max = v[offset + j];
                }
                float sum = 0f;
                for (int j = 0; j < D; j++) {
                    v[offset + j] = (float) Math.exp(v[offset + j] - max);
                    sum += v[offset + j];
                }
                for (int j = 0; j < D; j++) {
                    v[offset + j] /= sum;
                }
            }
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, TensorMath.class);
        }

    }

    /**
     * Simple GEMM: [M, K] @ [K, N] -> [M, N]
     */
    public static MTensor matMul(MTensor a, MTensor b) {
        if (CrashShieldHandler.isObjectCrashing(TensorMath.class)) {
            return null;
        }

        try {
            final int M = a.getShape(0);
            // K comes from b's first dimension and a's second is never read, so a must hold M rows
            // of exactly K values.
            final int K = b.getShape(0);
            final int N = b.getShape(1);
            MTensor result = new MTensor(new int[]{M, N});

            final float[] A = a.getData();
            final float[] B = b.getData();
            final float[] C = result.getData();
            for (int m = 0; m < M; m++) {
                for (int n = 0; n < N; n++) {
                    // Each output cell is zeroed before accumulating, so nothing relies on the new
                    // tensor's initial contents; e.g. [[1, 2]] times [[3], [4]] gives 1*3 + 2*4 =
                    // 11.
                    C[m * N + n] = 0;
                    for (int k = 0; k < K; k++) {
                        C[m * N + n] += A[m * K + k] * B[k * N + n];
                    }
                }
            }
            return result;
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, TensorMath.class);
            return null;
        }
    }

    /**
     * Transpose axes (0,1,2) -> (2,1,0) for 3D tensors.
     */
    public static MTensor reverseAxes(MTensor input) {
        if (CrashShieldHandler.isObjectCrashing(TensorMath.class)) {
            return null;
        }

        try {
            final int B = input.getShape(0);
            final int T = input.getShape(1);
            final int C = input.getShape(2);
            MTensor output = new MTensor(new int[]{C, T, B});

            final float[] src = input.getData();
            final float[] dst = output.getData();
            for (int b = 0; b < B; b++) {
                for (int t = 0; t < T; t++) {
                    for (int c = 0; c < C; c++) {
                        int srcIdx = b * T * C + t * C + c;
                        // Element (b, t, c) moves to (c, t, b): with B = 2, T = 3, C = 4, source
                        // (0, 1, 2) at 0 + 4 + 2 = 6 lands at 2*6 + 1*2 + 0 = 14.
                        int dstIdx = c * B * T + t * B + b;
                        dst[dstIdx] = src[srcIdx];
                    }
                }
            }
            return output;
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, TensorMath.class);
            return null;
        }

    }

    /**
     * ReLU activation in-place.
     */
    public static void reluInPlace(MTensor tensor) {
        if (CrashShieldHandler.isObjectCrashing(TensorMath.class)) {
            return;
        }

        try {
            final float[] v = tensor.getData();
            // Walks the whole backing array regardless of shape; NaN values stay NaN because NaN <
            // 0 is false.
            for (int i = 0; i < v.length; i++) {
                if (v[i] < 0) v[i] = 0;
            }
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, TensorMath.class);
        }

    }

    /**
     * 1D convolution: [B, W, C_in] with kernel [K, C_in, C_out] -> [B, W', C_out]
     * where W' = W - K + 1 (valid padding).
     */
    public static MTensor convolve(MTensor input, MTensor kernel) {
        if (CrashShieldHandler.isObjectCrashing(TensorMath.class)) {
            return null;
        }

        try {
            final int B = input.getShape(0);
            final int W = input.getShape(1);
            final int Cin = input.getShape(2);
            final int K = kernel.getShape(0);
            // Cin is taken from the input and the kernel's middle dimension is never read, so the
            // kernel must be laid out as [K, Cin, Cout].
            final int Cout = kernel.getShape(2);
            // Valid padding with stride 1: W = 10 and K = 3 give Wout = 8, and output position w
            // reads input positions w to w + 2.
            final int Wout = W - K + 1;

            MTensor result = new MTensor(new int[]{B, Wout, Cout});
            final float[] src = input.getData();
            final float[] kern = kernel.getData();
            final float[] dst = result.getData();
            for (int b = 0; b < B; b++) {
                for (int co = 0; co < Cout; co++) {
                    for (int w = 0; w < Wout; w++) {
                        float sum = 0f;
                        for (int k = 0; k < K; k++) {
                            for (int ci = 0; ci < Cin; ci++) {
                                // Multiplies input (b, w + k, ci) by kernel (k, ci, co) and sums
                                // over k and ci; no bias or activation is applied here.
                                sum += src[b * W * Cin + (w + k) * Cin + ci]
                                        * kern[k * Cin * Cout + ci * Cout + co];
                            }
                        }
                        dst[b * Wout * Cout + w * Cout + co] = sum;
                    }
                }
            }
            return result;
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, TensorMath.class);
            return null;
        }
    }

    /**
     * Transposes a 2D tensor [rows, cols] -> [cols, rows].
     */
    public static MTensor transpose(MTensor input) {
        if (CrashShieldHandler.isObjectCrashing(TensorMath.class)) {
            return null;
        }

        try {
            final int rows = input.getShape(0);
            final int cols = input.getShape(1);
            MTensor output = new MTensor(new int[]{cols, rows});
            final float[] src = input.getData();
            final float[] dst = output.getData();
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    // Element (r, c) at r*cols + c moves to c*rows + r: in a 2x3 input, (0, 2) at
                    // index 2 lands at 2*2 + 0 = 4.
                    dst[c * rows + r] = src[r * cols + c];
                }
            }
            return output;
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, TensorMath.class);
            return null;
        }
    }

    /**
     * Flattens all dimensions from index {@code ndims} on into one.
     */
    public static void flattenAfter(MTensor tensor, int ndims) {
        if (CrashShieldHandler.isObjectCrashing(TensorMath.class)) {
            return;
        }

        try {
            // Returns unchanged when ndims is at or past the rank; otherwise shape [2, 3, 4] with
            // ndims 1 becomes [2, 12], and with ndims 0 becomes [24].
            if (ndims >= tensor.getShapeSize()) return;
            int flatSize = 1;
            for (int i = ndims; i < tensor.getShapeSize(); i++) {
                flatSize *= tensor.getShape(i);
            }
            int[] newDims = new int[ndims + 1];
            for (int i = 0; i < ndims; i++) {
                newDims[i] = tensor.getShape(i);
            }
            newDims[ndims] = flatSize;
            // The values need no reordering, since row-major order of the trailing dimensions
            // already matches the flattened dimension.
            tensor.reshape(newDims);
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, TensorMath.class);
        }

    }

    /**
     * Concatenate along last axis: [T, D1] + [T, D2] + ... -> [T, sum(Di)]
     */
    public static MTensor concat(MTensor[] inputs) {
        if (CrashShieldHandler.isObjectCrashing(TensorMath.class)) {
            return null;
        }

        try {
            // The row count comes from the first input and every input is taken to share it; an
            // empty array throws here and the handler path returns null.
            final int rows = inputs[0].getShape(0);
            int totalCols = 0;
            for (int i = 0; i < inputs.length; i++) {
                totalCols += inputs[i].getShape(1);
            }
            MTensor result = new MTensor(new int[]{rows, totalCols});
            final float[] dst = result.getData();
            for (int r = 0; r < rows; r++) {
                int offset = r * totalCols;
                for (int i = 0; i < inputs.length; i++) {
                    final float[] src = inputs[i].getData();
                    final int cols = inputs[i].getShape(1);
                    // Copies each input's row r in turn, e.g. inputs 2 and 3 wide fill columns 0-1
                    // and then 2-4 of a 5-wide output row.
                    System.arraycopy(src, r * cols, dst, offset, cols);
                    offset += cols;
                }
            }
            return result;
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, TensorMath.class);
            return null;
        }
    }

    /**
     * Linear transform: output = input @ W + b
     * Input: [T, inDim], W: [inDim, outDim], b: [outDim] -> [T, outDim]
     */
    public static MTensor linear(MTensor input, MTensor weights, MTensor biases) {
        if (CrashShieldHandler.isObjectCrashing(TensorMath.class)) {
            return null;
        }

        try {
            final int T = input.getShape(0);
            // outDim comes from the bias length, so the weights' column count must equal it; if
            // matMul returns null, the getData call below throws and the handler path returns
            // null.
            final int outDim = biases.getShape(0);
            // Use input @ weights (input is [T, inDim], weights is [inDim, outDim])
            MTensor result = matMul(input, weights);
            // Add biases
            final float[] biasData = biases.getData();
            final float[] outData = result.getData();
            for (int t = 0; t < T; t++) {
                for (int d = 0; d < outDim; d++) {
                    outData[t * outDim + d] += biasData[d];
                }
            }
            return result;
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, TensorMath.class);
            return null;
        }
    }

    /**
     * Max pooling over the time dimension with kernel size po.
     * Input: [B, T, C] -> Output: [B, T-po+1, C]
     */
    public static MTensor maxPool(MTensor input, int po) {
        if (CrashShieldHandler.isObjectCrashing(TensorMath.class)) {
            return null;
        }

        try {
            final int B = input.getShape(0);
            final int T = input.getShape(1);
            final int C = input.getShape(2);
            // Stride is 1, so windows overlap: T = 5 and po = 2 give Tout = 4, with output t
            // taking the max of inputs t and t + 1 in the same channel.
            final int Tout = T - po + 1;

            MTensor result = new MTensor(new int[]{B, Tout, C});
            final float[] src = input.getData();
            final float[] dst = result.getData();
            for (int b = 0; b < B; b++) {
                for (int c = 0; c < C; c++) {
                    for (int t = 0; t < Tout; t++) {
                        int outIdx = b * Tout * C + t * C + c;
                        int baseIdx = b * T * C + t * C + c;
                        // Starting at negative infinity lets any input value replace it; baseIdx +
                        // k*C steps one time step per k, and Math.max yields NaN if the window
                        // holds a NaN.
                        dst[outIdx] = Float.NEGATIVE_INFINITY;
                        for (int k = 0; k < po; k++) {
                            dst[outIdx] = Math.max(dst[outIdx], src[baseIdx + k * C]);
                        }
                    }
                }
            }
            return result;
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, TensorMath.class);
            return null;
        }
    }

    /**
     * Looks up {@code nGrams} embedding rows per word, at the indices given by
     * {@link TokenHashing#getHashes(String, int)}.
     * Output shape: [T, nGrams, embDim]
     *
     * @param words   list of words
     * @param nGrams  number of lookups per word
     * @param wordsEmb word embeddings tensor [numWords, embDim]
     * @return Tensor [T, nGrams, embDim]
     */
    public static MTensor embedLookup(String[] words, int nGrams, MTensor wordsEmb) {
        if (CrashShieldHandler.isObjectCrashing(TensorMath.class)) {
            return null;
        }

        try {
            final int T = words.length;
            final int embDim = wordsEmb.getShape(1);
            MTensor result = new MTensor(new int[]{T, nGrams, embDim});
            final float[] dst = result.getData();
            final float[] emb = wordsEmb.getData();

            for (int t = 0; t < T; t++) {
                // vectorize supplies the row indices for this word, and each of the first nGrams
                // indices selects one embDim-long row of wordsEmb; an index past the last row
                // makes arraycopy throw, and the method returns null.
                int[] hashIndices = TextVectorizer.vectorize(words[t], nGrams);
                for (int g = 0; g < nGrams; g++) {
                    int srcOffset = hashIndices[g] * embDim;
                    // Word t, lookup g starts at t*nGrams*embDim + g*embDim: with nGrams 3 and
                    // embDim 4, word 1, lookup 2 starts at 12 + 8 = 20.
                    int dstOffset = t * nGrams * embDim + g * embDim;
                    System.arraycopy(emb, srcOffset, dst, dstOffset, embDim);
                }
            }
            return result;
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, TensorMath.class);
            return null;
        }
    }
}
