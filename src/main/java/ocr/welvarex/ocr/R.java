package ocr.welvarex.ocr;

/** Application-specific resources. */
public final class R {
  private R() {}

  public static final class layout {
    private layout() {}

    public static int view_loading = 0x7f0c007c;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f10001e;
  }

  public static final class style {
    private style() {}

    public static int CommonDialogAnimation = 0x7f1100a5;
    public static int LoadingDialogStyle = 0x7f1100bb;
  }
}
