/*
 * Declares an empty package-private class with no members.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

class OpenFileStatisticImpl$1
{
}
