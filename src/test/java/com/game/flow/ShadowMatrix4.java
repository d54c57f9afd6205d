package com.game.flow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.badlogic.gdx.math.Matrix4;

/**
 * Test stand-in for libGDX's native Matrix4 code, which ships no library for every machine: the
 * two operations the cameras call, on column-major 4x4 matrices.
 */
@Implements(Matrix4.class)
public class ShadowMatrix4 {

	@Implementation
	protected static void mul(float[] mata, float[] matb) {
		float[] result = new float[16];
		for (int col = 0; col < 4; ++col)
			for (int row = 0; row < 4; ++row)
				for (int k = 0; k < 4; ++k)
					result[col * 4 + row] += mata[k * 4 + row] * matb[col * 4 + k];
		System.arraycopy(result, 0, mata, 0, 16);
	}

	/** Gauss-Jordan elimination with partial pivoting; false, and no change, when singular. */
	@Implementation
	protected static boolean inv(float[] values) {
		double[][] m = new double[4][8];
		for (int row = 0; row < 4; ++row) {
			for (int col = 0; col < 4; ++col)
				m[row][col] = values[col * 4 + row];
			m[row][4 + row] = 1;
		}
		for (int col = 0; col < 4; ++col) {
			int pivot = col;
			for (int row = col + 1; row < 4; ++row)
				if (Math.abs(m[row][col]) > Math.abs(m[pivot][col]))
					pivot = row;
			if (m[pivot][col] == 0)
				return false;
			double[] swap = m[col];
			m[col] = m[pivot];
			m[pivot] = swap;
			double scale = m[col][col];
			for (int k = 0; k < 8; ++k)
				m[col][k] /= scale;
			for (int row = 0; row < 4; ++row) {
				double factor = m[row][col];
				if (row != col)
					for (int k = 0; k < 8; ++k)
						m[row][k] -= factor * m[col][k];
			}
		}
		for (int row = 0; row < 4; ++row)
			for (int col = 0; col < 4; ++col)
				values[col * 4 + row] = (float) m[row][4 + col];
		return true;
	}
}
