// Stand-in of Forge's SimpleChannel (host of the mod): a message sent to the server is handed to the
// handler registered for its class, with the connected server player as its sender.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, BiConsumer<Object, ServerPlayer>> serverHandlers = new HashMap<>();
    private ServerPlayer sender;

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, ServerPlayer> serverHandler) {
        serverHandlers.put(type, (BiConsumer<Object, ServerPlayer>) serverHandler);
    }

    /** The client's connection to the server: messages it sends arrive from this player. */
    public void connect(ServerPlayer serverPlayer) {
        this.sender = serverPlayer;
    }

    public <M> void sendToServer(M message) {
        BiConsumer<Object, ServerPlayer> handler = serverHandlers.get(message.getClass());
        if (handler == null || sender == null) {
            throw new IllegalStateException(name + ": no handler or no connection for " + message.getClass());
        }
        // Runs the handler at once with the same object; Forge encodes the message, sends it and
        // decodes it on the server.
        handler.accept(message, sender);
    }
}
