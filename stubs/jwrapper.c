/* Stand-in for the Zixi proxy's native library, libjwrapper, that GLPlayer loads: empty, since the
   stand-in ProxyLib.Interface does its work in Java. */
typedef int jwrapper_stand_in;
