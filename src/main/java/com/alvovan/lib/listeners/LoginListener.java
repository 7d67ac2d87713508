/*
 * Adds no methods; login callbacks use the RequestListener contract under a login-specific type.
 */
package com.alvovan.lib.listeners;

import com.alvovan.lib.server.listeners.RequestListener;

public interface LoginListener extends RequestListener{

}
