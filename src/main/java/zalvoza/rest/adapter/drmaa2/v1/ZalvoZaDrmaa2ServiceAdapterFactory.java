package zalvoza.rest.adapter.drmaa2.v1;

import ibase.rest.api.drmaa2.v1.adapter.Drmaa2ServiceAdapter;

/**
 * The start of the adapter: the REST API gets the adapter from here.
 */
public class ZalvoZaDrmaa2ServiceAdapterFactory {

  /**
   * The adapter, created on the first call.
   */
  private static Drmaa2ServiceAdapter adapter;

  /**
   * Returns the adapter, creating it on the first call.
   *
   * @return the adapter.
   */
  public static synchronized Drmaa2ServiceAdapter getAdapter() {
    if (adapter == null) {
      adapter = new ZalvoZaDrmaa2ServiceAdapter();
    }
    return adapter;
  }
}
