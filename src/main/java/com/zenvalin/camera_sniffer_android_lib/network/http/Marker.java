/*
 * Declares an empty package-private class with no members.
 */
package com.zenvalin.camera_sniffer_android_lib.network.http;

class Marker
{}
