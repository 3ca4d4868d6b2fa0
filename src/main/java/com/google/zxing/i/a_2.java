package com.google.zxing.i;

import com.google.zxing.c_2;
import com.google.zxing.f_2;
import com.google.zxing.h.b_2;
import com.google.zxing.i.b.e_2;
import com.google.zxing.i.b.i_2;
import com.google.zxing.i.b.j_2;
import com.google.zxing.i.b.k;
import com.google.zxing.i.b.l;

import java.util.Map;

/**
 * This object renders a Data Matrix code as a bit matrix.
 */
public final class a_2 implements f_2 {

  /**
   * Empty contents, any format other than DATA_MATRIX and negative dimensions all throw
   * IllegalArgumentException before any encoding starts.
   */
  @Override
  public b_2 a(String contents, com.google.zxing.a_2 format, int width, int height,
                                  Map<c_2,?> hints) {

    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != com.google.zxing.a_2.DATA_MATRIX) {
      throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
    }

    // Zero width or height passes this check.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' +
          height);
    }

    l shape = l.FORCE_NONE;
    com.google.zxing.b_2 minSize = null;
    com.google.zxing.b_2 maxSize = null;
    // Without hints the shape stays FORCE_NONE and both size limits stay null. A hint of another
    // type fails the cast with ClassCastException.
    if (hints != null) {
      l requestedShape = (l) hints.get(c_2.DATA_MATRIX_SHAPE);
      if (requestedShape != null) {
        shape = requestedShape;
      }
      com.google.zxing.b_2 requestedMinSize = (com.google.zxing.b_2) hints.get(c_2.MIN_SIZE);
      if (requestedMinSize != null) {
        minSize = requestedMinSize;
      }
      com.google.zxing.b_2 requestedMaxSize = (com.google.zxing.b_2) hints.get(c_2.MAX_SIZE);
      if (requestedMaxSize != null) {
        maxSize = requestedMaxSize;
      }
    }

    //1. step: Data encodation
    String encoded = j_2.a(contents, shape, minSize, maxSize);

    // This reads the length of the encoded string, so it has to follow step 1 and use the same
    // shape and size limits.
    k symbolInfo = k.a(encoded.length(), shape, minSize, maxSize, true);
    
    //2. step: ECC generation
    String codewords = i_2.a(encoded, symbolInfo);

    //3. step: Module placement in Matrix
    e_2 placement = new e_2(codewords, symbolInfo.e(), symbolInfo.d());
    placement.a();

    //4. step: low-level encoding
    return a(placement, symbolInfo);
  }

  // Lays out the placed modules with the edges around each data region
  private static b_2 a(e_2 placement, k symbolInfo) {
    int symbolWidth = symbolInfo.e();
    int symbolHeight = symbolInfo.d();

    // Every row below writes symbolInfo.g() modules. That value has to equal the symbol width plus
    // two edge modules per group of symbolInfo.d columns: 20 columns in groups of 10 give 20 + 4 =
    // 24.
    com.google.zxing.l.c.b_2 matrix = new com.google.zxing.l.c.b_2(symbolInfo.g(), symbolInfo.f());

    int matrixY = 0;

    for (int y = 0; y < symbolHeight; y++) {
      // Fill the top edge with alternate 0 / 1
      int matrixX;
      if ((y % symbolInfo.e) == 0) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.g(); x++) {
          matrix.a(matrixX, matrixY, (x % 2) == 0);
          matrixX++;
        }
        matrixY++;
      }
      matrixX = 0;
      for (int x = 0; x < symbolWidth; x++) {
        // Fill the left edge with full 1
        if ((x % symbolInfo.d) == 0) {
          matrix.a(matrixX, matrixY, true);
          matrixX++;
        }
        matrix.a(matrixX, matrixY, placement.a(x, y));
        matrixX++;
        // Fill the right edge with alternate 0 / 1
        if ((x % symbolInfo.d) == symbolInfo.d - 1) {
          // Parity follows the data row y, not matrixY, so edge rows inserted above do not shift
          // the pattern.
          matrix.a(matrixX, matrixY, (y % 2) == 0);
          matrixX++;
        }
      }
      matrixY++;
      // Fill the bottom edge with full 1
      if ((y % symbolInfo.e) == symbolInfo.e - 1) {
        matrixX = 0;
        for (int x = 0; x < symbolInfo.g(); x++) {
          matrix.a(matrixX, matrixY, true);
          matrixX++;
        }
        matrixY++;
      }
    }

    return a(matrix);
  }

  // Copies the module matrix into the output bit matrix
  private static b_2 a(com.google.zxing.l.c.b_2 input) {
    int width = input.c();
    int height = input.b();
    b_2 output = new b_2(width, height);
    output.a();
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        // Only cells equal to 1 set a bit. Every other value leaves the output bit as output.a()
        // left it.
        if (input.a(x, y) == 1) {
          output.b(x, y);
        }
      }
    }
    return output;
  }

}
