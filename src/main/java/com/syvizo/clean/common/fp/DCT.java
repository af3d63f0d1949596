/*
 * Shared cosine constants for the 8-point transform, which FDCT gets by implementing this
 * interface.
 */
package com.syvizo.clean.common.fp;

interface DCT {
    /**
     * Each Ck is cos(k*pi/16), e.g. C4 is cos(pi/4), about 0.7071.
     */
    double C1 = 0.98078528;
    double C2 = 0.923879532;     // cos(pi/8)
    double C3 = 0.831469612;      // cos(3*pi/16);
    double C4 = 0.707106781;
    double C5 = 0.555570233;
    double C6 = 0.382683432;
    double C7 = 0.195090322;
}
