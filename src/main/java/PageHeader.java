/**
 * One resource page as Assets.loadPage found it: the page's bytes.
 */
public class PageHeader {
    /**
     * Set by loadPage; a header it returns always has data.
     */
    public byte[] data;
}
