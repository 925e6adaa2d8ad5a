package com.mivitra.taxidriver.library.network;

import retrofit.RestAdapter;

/**
 * The app's Retrofit builder: callers set the endpoint and converter, then build the
 * RestAdapter that creates the web service interface.
 */
public class QUpRestAdapter extends RestAdapter.Builder {
}
