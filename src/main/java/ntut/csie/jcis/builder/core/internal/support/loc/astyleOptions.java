package ntut.csie.jcis.builder.core.internal.support.loc;

/**
 * Holds flags for the style letters A, B, L, Y and E plus a conflict flag. Every setter only turns
 * its flag on and none clears it, so options add up over calls.
 */
public class astyleOptions {
	boolean formatConflict = false;
    boolean BStyle = false;
    boolean AStyle = false;
    boolean LStyle = false;
    boolean YStyle = false;
    boolean EStyle = false;

    public astyleOptions() {
    }

    public boolean getFormatConflict() {
        return formatConflict;
    }

    public void setB() {
        BStyle = true;
    }

    public void setA() {
        AStyle = true;
    }

    public void setL() {
        LStyle = true;
    }

    public void setY() {
        YStyle = true;
    }

    public void setE(){
        EStyle = true;
    }

    /**
     * Matching is case-sensitive, so any other character, lowercase letters included, returns
     * false.
     */
    public boolean isSet(char inCh) {
        switch (inCh) {
            case 'A':
                return AStyle;
            case 'B':
                return BStyle;
            case 'L':
                return LStyle;
            case 'Y':
                return YStyle;
            case 'E':
                return EStyle;
            default:
                return false;
        }
    }

    public void setFormatConflict(){
        formatConflict=true;
    }

    /**
     * The astyle arguments of the options that are on, each after a space, e.g. " -y -e"; empty when
     * none is. B, A and L are astyle's break, attach and Linux (k/r) brace styles; given after the
     * code style, such a style replaces it.
     */
    public String getArguments() {
        return (BStyle ? " --style=break" : "") + (AStyle ? " --style=attach" : "")
                + (LStyle ? " --style=kr" : "") + (YStyle ? " -y" : "") + (EStyle ? " -e" : "");
    }
}
