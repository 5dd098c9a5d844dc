// Stand-in for Minecraft 1.20.1 class_5568 (class_5568): only the members the mod uses.
package net.minecraft;

public interface class_5568 {
    default class_2338 method_24515() { throw new UnsupportedOperationException("class_5568.method_24515"); } // getBlockPos
    default int method_5628() { throw new UnsupportedOperationException("class_5568.method_5628"); } // getId
    default java.util.UUID method_5667() { throw new UnsupportedOperationException("class_5568.method_5667"); } // getUuid
    default class_238 method_5829() { throw new UnsupportedOperationException("class_5568.method_5829"); } // getBoundingBox
}
