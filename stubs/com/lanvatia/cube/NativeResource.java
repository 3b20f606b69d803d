// Stand-in for the lanvatia speech engine's NativeResource: a resource of the offline engine.
package com.lanvatia.cube;

public class NativeResource {
}
