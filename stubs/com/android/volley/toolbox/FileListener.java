/*
 * Stands in for the file loading add-on to Volley (outside code that no registry serves): the
 * answer of a FileLoader.loadFile call, delivered on the main thread.
 */
package com.android.volley.toolbox;

import com.android.volley.Response;

public interface FileListener extends Response.ErrorListener {
	/** isImmediate: answered at once from a file already there, without a request. */
	void onResponse(FileLoader.FileContainer response, boolean isImmediate);
}
