package com.ralnevio.onecityapp.core.base;

/**
 * Base of the screens of the second generation (CatalogActivity).
 */
public class SecondBaseActivity extends BaseActivity {
}
