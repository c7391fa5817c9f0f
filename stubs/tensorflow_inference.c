/* Stand-in for TensorFlow's native inference library: empty, so that
 * System.loadLibrary("tensorflow_inference") finds a library to load. */
