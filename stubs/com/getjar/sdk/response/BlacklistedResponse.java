// Stand-in for GetJar's SDK class of this name, which no registry serves: a plain answer that a Bundle can carry.
package com.getjar.sdk.response;

import java.io.Serializable;

public class BlacklistedResponse implements Serializable {
}
