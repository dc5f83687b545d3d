/*
 * Checks a cell identity's four numbers before building one, and packs them into a single long.
 * The cid can be shifted by an offset, clamped to its low 16 bits. create returns null for
 * rejected input. toLong is encode with no offset.
 */
package com.fenbetia;

public class PackedId extends IdBase {
    public PackedId(int mcc, int mnc, int lac, int cid) {
        super(mcc, mnc, lac, cid);
    }

    private static boolean isValid(int mcc, int mnc, int lac, int cid) {
        final boolean debug = logger.isDebugEnabled();
        if (!RangeCheck.isInRange(mcc, mnc)) {
            return false;
        }
        if (!CellId.isValid(cid)) {
            if (debug) {
                logger.debug("" + cid);
            }
            return false;
        }
        // lac must fit in 16 bits: 65536 has bit 16 set and is rejected.
        if ((lac >>> 16) != 0) {
            if (debug) {
                logger.debug("" + lac);
            }
            return false;
        }
        return true;
    }

    private static int addClamped(int lhs, int rhs) {
        // Keeps bits 16 to 27 of lhs and adds rhs only to the low 16 bits, clamped to 0..65535.
        // For example, lhs 0x10FFF0 with rhs 0x20 gives 0x10FFFF.
        return rhs == 0 ? lhs : (lhs & 0xfff0000) | Math.max(0, Math.min(0xffff, (lhs & 0xffff) + rhs));
    }

    // mcc in the top bits, then mnc, lac and the low 28 bits of cid
    private long pack(int mcc, int mnc, int lac, int cid) {
        // mnc gets bits 44 to 53 and lac bits 28 to 43, so the 16-bit lac check keeps lac below
        // mnc.
        return ((long) mcc << 54) | ((long)mnc << 44) | ((long) lac << 28) | (0xfffffff & cid);
    }

    public long encode(int offs) {
        return pack(getCellId().getMcc(),
                    getCellId().getMnc(),
                    getLac(),
                    addClamped(getCid(), offs));
    }

    public static PackedId create(int mcc, int mnc, int lac, int cid) {
        return isValid(mcc, mnc, lac, cid) ? new PackedId(mcc, mnc, lac, cid) : null;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public long toLong() {
        return encode(0);
    }

    @Override
    public String toString() {
        final boolean flag = CellRecord.flag;
        final String result = "" + getCellId().getMcc() + "" + getCellId().getMnc() + "" + getLac() + "" + getCid() + "";
        // flips the shared flag when toggling is enabled
        if (GlobalFlags.toggle) {
            CellRecord.flag = !flag;
        }
        return result;
    }

    @Override
    public CellRecord clone() {
        // The copy goes through the constructor, so it skips the checks that create applies.
        return new PackedId(getCellId().getMcc(), getCellId().getMnc(), getLac(), getCid());
    }

    private static final Logger logger = Logger.getLogger(PackedId.class);
}
