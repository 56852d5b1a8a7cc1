package com.dalneno.corelib.share.item;

/** One way to share, as the share menu lists it: its label, icon and type. */
public class ShareItem {
    public final String label;
    public final int iconRes;
    /**
     * Kept private and read through getType; the menu itself shows only label and iconRes.
     */
    private final int type;
    public final String extra;

    public ShareItem(String label, int iconRes, int type, String extra) {
        this.label = label;
        this.iconRes = iconRes;
        this.type = type;
        this.extra = extra;
    }

    public int getType() {
        return type;
    }
}
