package org.elneren.infinite_card.persistence;
class PlayerStateGuardProbe { static String g(net.minecraft.class_3222 p) { return " guarding=" + org.elneren.infinite_card.inventory.PlayerStateGuard.isGuarding(p); } }
