/*
 * Turns a config stream into SdkConfig entries; implementations may throw any exception.
 */
package com.aldero.otgdatainterface;

import java.io.InputStream;
import java.util.List;

public interface ISdkConfigParser {

	public List<SdkConfig> parse(InputStream is) throws Exception;

}
