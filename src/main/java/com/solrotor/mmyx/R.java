package com.solrotor.mmyx;

/** Application-specific resources. */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int icon = 0x7f0800db;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f10001e;
    public static int dcloud_permission_read_phone_state_message = 0x7f1000f8;
    public static int dcloud_permission_write_external_storage_message = 0x7f1000f9;
  }

  public static final class style {
    private style() {}

    public static int DCloudActivityTheme = 0x7f1100ac;
    public static int DCloudTranslucentTheme = 0x7f1100af;
  }
}
