/*
 * Holds, in final fields, a base URL and a map from action name to path; EndpointFactory returns
 * each service it builds as this type.
 */
package com.bradaria.newsdkplay.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public class ApiEndpoints {
  private final String baseUrl;

  private final Map<String, String> urls;

  public ApiEndpoints(String baseUrl, Map<String, String> urls) {
    Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
    Intrinsics.checkNotNullParameter(urls, "urls");
    this.baseUrl = baseUrl;
    this.urls = urls;
  }

  public final String getBaseUrl() {
    return this.baseUrl;
  }

  public final Map<String, String> getUrls() {
    return this.urls;
  }
}
