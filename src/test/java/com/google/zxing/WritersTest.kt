/*
 * Checks two barcode writers against ZXing's reference writers and against inputs that must be
 * rejected. The first test expects Data Matrix output equal to DataMatrixWriter's, with solid left
 * and bottom edges. The second expects a UPC-A code with and without its check digit to give the
 * EAN-13 matrix of the same digits with a leading zero.
 */
package com.google.zxing

import com.google.zxing.datamatrix.DataMatrixWriter
import com.google.zxing.oned.EAN13Writer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class WritersTest {

    @Test
    fun dataMatrixEncodesAndRejectsBadInput() {
        val writer = com.google.zxing.i.a_2()
        val matrix = writer.encode("Hello", BarcodeFormat.DATA_MATRIX, 0, 0)
        // Width and height 0 are passed, and the result must equal the reference writer's output
        // at the same size.
        assertEquals(DataMatrixWriter().encode("Hello", BarcodeFormat.DATA_MATRIX, 0, 0), matrix)
        // The finder pattern: a solid L on the left and bottom edges.
        for (i in 0 until matrix.height) assertTrue(matrix.get(0, i))
        for (i in 0 until matrix.width) assertTrue(matrix.get(i, matrix.height - 1))
        // Empty contents, a format other than Data Matrix and a negative width must each throw
        // IllegalArgumentException.
        assertThrows { writer.encode("", BarcodeFormat.DATA_MATRIX, 0, 0) }
        assertThrows { writer.encode("x", BarcodeFormat.QR_CODE, 0, 0) }
        assertThrows { writer.encode("x", BarcodeFormat.DATA_MATRIX, -1, 0) }
    }

    @Test
    fun upcAAddsTheCheckDigitAndRejectsBadInput() {
        val writer = com.google.zxing.j.p()
        val expected = EAN13Writer().encode("0036000291452", BarcodeFormat.EAN_13, 0, 0)
        // 036000291452 with a leading 0 is EAN-13 0036000291452; the 11-digit form lacks the check
        // digit 2, so both inputs must give the same matrix.
        assertEquals(expected, writer.encode("03600029145", BarcodeFormat.UPC_A, 0, 0))
        assertEquals(expected, writer.encode("036000291452", BarcodeFormat.UPC_A, 0, 0))
        // Ten digits, or the EAN_13 format, must be rejected.
        assertThrows { writer.encode("0360002914", BarcodeFormat.UPC_A, 0, 0) }
        assertThrows { writer.encode("03600029145", BarcodeFormat.EAN_13, 0, 0) }
    }

    private fun assertThrows(block: () -> Unit) {
        try {
            block()
        } catch (e: IllegalArgumentException) {
            return
        }
        // Reached only when the block returned normally; any other exception type propagates and
        // also fails the test.
        throw AssertionError("IllegalArgumentException expected")
    }
}
