/*
 * Computes a separable two-dimensional 8x8 discrete cosine transform with the DCT constants. A row
 * pass runs over a private copy of the input, then a column pass runs over the row results. Each
 * pass splits eight values into mirrored sums and differences: the sums produce the even
 * coefficients and the differences the odd ones. Working on the copy leaves the caller's array
 * unchanged.
 */
package com.syvizo.clean.common.fp;

class FDCT implements DCT {

    /*
    *
    * 二维离散余弦变换(FDCT)：输入为 8x8 矩阵 ablk（不修改），返回新的 double[8][8]
    * 先对每一行做一维变换，再对每一列做一维变换
    * 用概略的话来讲离散余弦变化就是将图像的能量集中到左上角的小部分点上
    *
    * */
    public static double[][] fDctTransform(double[][] ablk) {
        // Copying requires ablk to be at least 8 by 8, otherwise an ArrayIndexOutOfBoundsException
        // is thrown; extra rows or columns are ignored.
        double[][] blk = new double[8][8];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                blk[i][j] = ablk[i][j];
            }
        }
        double tmp0, tmp1, tmp2, tmp3, tmp10, tmp11, tmp12, tmp13;
        int i, j;
        // Each row is read fully into the temporaries before any entry is overwritten, which lets
        // the results go back into the same row.
        for (i = 0; i <= 7; i++) {

            // sums of mirrored elements
            tmp0 = blk[i][0] + blk[i][7];
            tmp1 = blk[i][1] + blk[i][6];
            tmp2 = blk[i][2] + blk[i][5];
            tmp3 = blk[i][3] + blk[i][4];

            // Second butterfly stage on the sums: tmp10 and tmp11 feed coefficients 0 and 4, while
            // tmp12 and tmp13 feed coefficients 2 and 6.
            tmp10 = tmp0 + tmp3;
            tmp11 = tmp1 + tmp2;
            tmp12 = tmp0 - tmp3;
            tmp13 = tmp1 - tmp2;

            // differences of mirrored elements
            tmp0 = blk[i][0] - blk[i][7];
            tmp1 = blk[i][1] - blk[i][6];
            tmp2 = blk[i][2] - blk[i][5];
            tmp3 = blk[i][3] - blk[i][4];

            // The factor 0.5*C4, about 0.3536, is 1/sqrt(8) and gives orthonormal scaling; a row
            // of eight 1s yields 8*0.3536 = 2.828 at index 0, and every other coefficient is 0
            // because all differences vanish.
            blk[i][0] = (0.5 * C4 * (tmp10 + tmp11));
            blk[i][4] = (0.5 * C4 * (tmp10 - tmp11));
            blk[i][2] = (0.5 * (C2 * (tmp12) + C6 * (tmp13)));
            blk[i][6] = (0.5 * (C6 * (tmp12) - C2 * (tmp13)));

            // Odd coefficients come only from the mirrored differences, weighted by the odd
            // cosines in rotating order and sign.
            blk[i][1] = 0.5 * (C1 * (tmp0) + C3 * (tmp1) + C5 * (tmp2) + C7 * (tmp3));
            blk[i][3] = 0.5 * (C3 * (tmp0) - C7 * (tmp1) - C1 * (tmp2) - C5 * (tmp3));
            blk[i][5] = 0.5 * (C5 * (tmp0) - C1 * (tmp1) + C7 * (tmp2) + C3 * (tmp3));
            blk[i][7] = 0.5 * (C7 * (tmp0) - C5 * (tmp1) + C3 * (tmp2) - C1 * (tmp3));
        }

        // The column pass repeats the same steps down each column of the row results; continuing
        // the example, a block of all 1s has 2.828 down column 0, so [0][0] becomes 0.3536*8*2.828
        // = 8 and the rest stay 0.
        for (j = 0; j <= 7; j++) {
            tmp0 = blk[0][j] + blk[7][j];
            tmp1 = blk[1][j] + blk[6][j];
            tmp2 = blk[2][j] + blk[5][j];
            tmp3 = blk[3][j] + blk[4][j];


            tmp10 = tmp0 + tmp3;
            tmp11 = tmp1 + tmp2;
            tmp12 = tmp0 - tmp3;
            tmp13 = tmp1 - tmp2;

            tmp0 = blk[0][j] - blk[7][j];
            tmp1 = blk[1][j] - blk[6][j];
            tmp2 = blk[2][j] - blk[5][j];
            tmp3 = blk[3][j] - blk[4][j];

            blk[0][j] = (0.5 * C4 * (tmp10 + tmp11));
            blk[4][j] = (0.5 * C4 * (tmp10 - tmp11));
            blk[2][j] = (0.5 * (C2 * tmp12 + C6 * tmp13));
            blk[6][j] = (0.5 * (C6 * tmp12 - C2 * tmp13));

            blk[1][j] = 0.5 * (C1 * tmp0 + C3 * tmp1 + C5 * tmp2 + C7 * tmp3);
            blk[3][j] = 0.5 * (C3 * tmp0 - C7 * tmp1 - C1 * tmp2 - C5 * tmp3);
            blk[5][j] = 0.5 * (C5 * tmp0 - C1 * tmp1 + C7 * tmp2 + C3 * tmp3);
            blk[7][j] = 0.5 * (C7 * tmp0 - C5 * tmp1 + C3 * tmp2 - C1 * tmp3);
        }

        // The returned array is newly allocated, with low frequencies gathered near [0][0].
        return blk;
    }

}
