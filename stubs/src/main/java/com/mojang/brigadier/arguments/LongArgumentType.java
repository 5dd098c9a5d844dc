// Stand-in for Brigadier com.mojang.brigadier.arguments.LongArgumentType: a long argument (the mod uses it unbounded).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LongArgumentType implements ArgumentType<Long> {
    private LongArgumentType() {
    }

    public static LongArgumentType longArg() {
        return new LongArgumentType();
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        // Unlike Brigadier, this stub is unbounded only, with no min/max overloads and no range
        // check.
        return reader.readLong();
    }
}
