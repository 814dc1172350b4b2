package com.ew.intl.open;

/**
 * Creates the cafe client. CafeManager loads the implementation by name at run time
 * (com.ew.intl.open.CafeClientFactory), so a build without it has no cafe.
 */
public interface ICafeClientFactory {

    ICafeClient createClient();
}
