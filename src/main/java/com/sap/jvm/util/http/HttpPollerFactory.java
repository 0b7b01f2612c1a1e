/*
 * Creates an HttpPoller for a given CloudService.
 */
package com.sap.jvm.util.http;

import com.sap.jvm.util.cloud.CloudService;

public interface HttpPollerFactory {
	HttpPoller create(CloudService service);
}
