// Stand-in for Minecraft 1.20.1 net.minecraft.entity.Entity (class_1297): only the members the mod uses.
package net.minecraft;

public class class_1297 implements class_5568, class_1275 {
    public boolean field_5960; // noClip
    public float field_5982; // prevYaw
    public int field_6008; // timeUntilRegen
    public boolean field_6037; // velocityModified
    public float method_17682() { throw new UnsupportedOperationException("class_1297.method_17682"); } // getHeight
    public class_243 method_18798() { throw new UnsupportedOperationException("class_1297.method_18798"); } // getVelocity
    public void method_18799(class_243 a0) { throw new UnsupportedOperationException("class_1297.method_18799"); } // setVelocity
    public void method_18800(double a0, double a1, double a2) { throw new UnsupportedOperationException("class_1297.method_18800"); } // setVelocity
    public class_243 method_19538() { throw new UnsupportedOperationException("class_1297.method_19538"); } // getPos
    public void method_20803(int a0) { throw new UnsupportedOperationException("class_1297.method_20803"); } // setFireTicks
    public double method_23317() { throw new UnsupportedOperationException("class_1297.method_23317"); } // getX
    public double method_23318() { throw new UnsupportedOperationException("class_1297.method_23318"); } // getY
    public double method_23320() { throw new UnsupportedOperationException("class_1297.method_23320"); } // getEyeY
    public double method_23321() { throw new UnsupportedOperationException("class_1297.method_23321"); } // getZ
    public void method_31472() { throw new UnsupportedOperationException("class_1297.method_31472"); } // discard
    public boolean method_31481() { throw new UnsupportedOperationException("class_1297.method_31481"); } // isRemoved
    public class_243 method_33571() { throw new UnsupportedOperationException("class_1297.method_33571"); } // getEyePos
    public float method_36454() { throw new UnsupportedOperationException("class_1297.method_36454"); } // getYaw
    public float method_36455() { throw new UnsupportedOperationException("class_1297.method_36455"); } // getPitch
    public void method_36456(float a0) { throw new UnsupportedOperationException("class_1297.method_36456"); } // setYaw
    public class_1937 method_37908() { throw new UnsupportedOperationException("class_1297.method_37908"); } // getWorld
    public class_8109 method_48923() { throw new UnsupportedOperationException("class_1297.method_48923"); } // getDamageSources
    public void method_5636(float a0) { throw new UnsupportedOperationException("class_1297.method_5636"); } // setBodyYaw
    public boolean method_5643(class_1282 a0, float a1) { throw new UnsupportedOperationException("class_1297.method_5643"); } // damage
    public void method_5646() { throw new UnsupportedOperationException("class_1297.method_5646"); } // extinguish
    public void method_5648(boolean a0) { throw new UnsupportedOperationException("class_1297.method_5648"); } // setInvisible
    public double method_5649(double a0, double a1, double a2) { throw new UnsupportedOperationException("class_1297.method_5649"); } // squaredDistanceTo
    public void method_5665(class_2561 a0) { throw new UnsupportedOperationException("class_1297.method_5665"); } // setCustomName
    public void method_5673(class_1304 a0, class_1799 a1) { throw new UnsupportedOperationException("class_1297.method_5673"); } // equipStack
    public MinecraftServer method_5682() { throw new UnsupportedOperationException("class_1297.method_5682"); } // getServer
    public void method_5684(boolean a0) { throw new UnsupportedOperationException("class_1297.method_5684"); } // setInvulnerable
    public void method_5694(class_1657 a0) { throw new UnsupportedOperationException("class_1297.method_5694"); } // onPlayerCollision
    public double method_5707(class_243 a0) { throw new UnsupportedOperationException("class_1297.method_5707"); } // squaredDistanceTo
    public boolean method_5715() { throw new UnsupportedOperationException("class_1297.method_5715"); } // isSneaking
    public float method_5739(class_1297 a0) { throw new UnsupportedOperationException("class_1297.method_5739"); } // distanceTo
    public java.util.Set method_5752() { throw new UnsupportedOperationException("class_1297.method_5752"); } // getCommandTags
    public boolean method_5780(String a0) { throw new UnsupportedOperationException("class_1297.method_5780"); } // addCommandTag
    public void method_5803(boolean a0) { throw new UnsupportedOperationException("class_1297.method_5803"); } // setSilent
    public boolean method_5805() { throw new UnsupportedOperationException("class_1297.method_5805"); } // isAlive
    public void method_5808(double a0, double a1, double a2, float a3, float a4) { throw new UnsupportedOperationException("class_1297.method_5808"); } // refreshPositionAndAngles
    public void method_5814(double a0, double a1, double a2) { throw new UnsupportedOperationException("class_1297.method_5814"); } // setPosition
    public class_243 method_5828(float a0) { throw new UnsupportedOperationException("class_1297.method_5828"); } // getRotationVec
    public void method_5834(boolean a0) { throw new UnsupportedOperationException("class_1297.method_5834"); } // setGlowing
    public class_2945 method_5841() { throw new UnsupportedOperationException("class_1297.method_5841"); } // getDataTracker
    public void method_5847(float a0) { throw new UnsupportedOperationException("class_1297.method_5847"); } // setHeadYaw
    public double method_5858(class_1297 a0) { throw new UnsupportedOperationException("class_1297.method_5858"); } // squaredDistanceTo
    public void method_5859(double a0, double a1, double a2) { throw new UnsupportedOperationException("class_1297.method_5859"); } // requestTeleport
    public class_1299 method_5864() { throw new UnsupportedOperationException("class_1297.method_5864"); } // getType
    public void method_5875(boolean a0) { throw new UnsupportedOperationException("class_1297.method_5875"); } // setNoGravity
    public void method_5880(boolean a0) { throw new UnsupportedOperationException("class_1297.method_5880"); } // setCustomNameVisible
    public boolean method_7325() { throw new UnsupportedOperationException("class_1297.method_7325"); } // isSpectator
}
