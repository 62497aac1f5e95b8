/*
 * Mutable record of installed application count and free non-volatile and volatile memory. The
 * no-argument constructor leaves all three at 0, so an unset value looks the same as a real zero.
 */
package com.bradator.android.euicc.http.model;

/**
 * <p>
 * 描述: 应用程序及存储可用性
 * </p>
 */

public class ExtCardResources {
    private int installedAppNumber;
    private int freeNonVolatileMem;
    private int freeVolatileMem;

    public ExtCardResources() {
    }

    /**
     * Arguments go in the order count, non-volatile, volatile; swapping the two memory values
     * still compiles, since all three are int.
     */
    public ExtCardResources(int installedAppNumber, int freeNonVolatileMem, int freeVolatileMem) {
        this.installedAppNumber = installedAppNumber;
        this.freeNonVolatileMem = freeNonVolatileMem;
        this.freeVolatileMem = freeVolatileMem;
    }

    public int getFreeNonVolatileMem() {
        return freeNonVolatileMem;
    }

    public int getFreeVolatileMem() {
        return freeVolatileMem;
    }

    public int getInstalledAppNumber() {
        return installedAppNumber;
    }

    public void setFreeNonVolatileMem(int freeNonVolatileMem) {
        this.freeNonVolatileMem = freeNonVolatileMem;
    }

    public void setFreeVolatileMem(int freeVolatileMem) {
        this.freeVolatileMem = freeVolatileMem;
    }

    public void setInstalledAppNumber(int installedAppNumber) {
        this.installedAppNumber = installedAppNumber;
    }
}
