/*
 * Stand-in for the host server (no game is simulated): it loads a plugin from its jar or class
 * folder as a server does, routes the commands and events named in plugin.yml, keeps the online
 * players, the services and a tick clock, and runs the tasks the plugin schedules. Tasks for the
 * main thread or a player run on the thread that drives the server (settle); async tasks run on
 * their own threads, and settle waits until each has ended or waits for a chat answer.
 */
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File pluginsFolder;
    private final PrintStream out;
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final World world = new World(this);

    private long tick;
    private final List<Timer> timers = new ArrayList<>();
    private final ArrayDeque<Runnable> mainQueue = new ArrayDeque<>();
    private final Map<String, Question> questions = new HashMap<>();
    /** Async tasks that are running and not waiting for a chat answer. */
    private int busy;

    private static final class Timer {
        long next;
        final long period;
        final Runnable task;

        Timer(long next, long period, Runnable task) {
            this.next = next;
            this.period = period;
            this.task = task;
        }
    }

    private static final class Question {
        final long deadline;
        String answer;
        boolean done;

        Question(long deadline) {
            this.deadline = deadline;
        }
    }

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
    }

    public void print(String line) {
        out.println(line.replaceAll("§.", ""));
    }

    public JavaPlugin loadPlugin(File file) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        // No depend or softdepend check is made in this stub before the plugin is created and
        // enabled, unlike Bukkit.
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()), loader);
        Map<?, ?> commandMap = (Map<?, ?>) yml.getOrDefault("commands", new HashMap<>());
        for (Map.Entry<?, ?> entry : commandMap.entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey().toString());
            commands.put(command.getName().toLowerCase(), command);
            Object aliases = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get("aliases") : null;
            for (Object alias : aliases instanceof List ? (List<?>) aliases : aliases == null ? new ArrayList<>() : Arrays.asList(aliases)) {
                commands.put(alias.toString().toLowerCase(), command);
            }
        }
        Map<?, ?> permissionMap = (Map<?, ?>) yml.getOrDefault("permissions", new HashMap<>());
        for (Map.Entry<?, ?> entry : permissionMap.entrySet()) {
            Object value = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get("default") : null;
            // A permission declared without a default is stored here as the text null, so
            // permissionDefault grants it to no one, not even OPs; Bukkit treats a missing default
            // as op.
            permissionDefaults.put(entry.getKey().toString().toLowerCase(), String.valueOf(value));
        }
        plugins.add(plugin);
        plugin.setEnabled(true);
        settle();
        return plugin;
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.setEnabled(false);
        }
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Whether a permission that a player has not been given is granted to all, to OPs or to no one. */
    public boolean permissionDefault(String permission, boolean op) {
        String value = permissionDefaults.getOrDefault(permission.toLowerCase(), "op");
        return value.equalsIgnoreCase("true") || (op && value.equalsIgnoreCase("op"));
    }

    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            // The executor's return value is ignored in this stub, so false sends no usage
            // message, which Bukkit does send.
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        settle();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void callEvent(Event event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            // Only public methods are found, and they run in reflection order, ignoring
            // EventPriority and ignoreCancelled; Bukkit also registers non-public handlers and
            // calls them in priority order.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        e.getCause().printStackTrace();
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        settle();
    }

    public Player join(Player player) {
        players.put(player.getName(), player);
        callEvent(new org.bukkit.event.player.PlayerJoinEvent(player));
        return player;
    }

    public Player getPlayerExact(String name) {
        // A case-sensitive lookup in this stub, whereas Bukkit's getPlayerExact ignores case.
        return players.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return (plugin, task) -> {
            runMain(task);
            return null;
        };
    }

    public World getWorld() {
        return world;
    }

    // ---- scheduler ----

    public synchronized void runTimer(Consumer<Object> task, long delay, long period) {
        timers.add(new Timer(tick + delay, period, () -> task.accept(this)));
    }

    public synchronized void runMain(Runnable task) {
        mainQueue.add(task);
        notifyAll();
    }

    public synchronized void runAsync(Runnable task) {
        busy++;
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                synchronized (Server.this) {
                    busy--;
                    Server.this.notifyAll();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Runs the main-thread tasks until none is queued and no async task is still working. */
    public void settle() {
        while (true) {
            Runnable task;
            synchronized (this) {
                long end = System.currentTimeMillis() + 10000;
                while (busy > 0 && System.currentTimeMillis() < end) {
                    try {
                        wait(100);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                task = mainQueue.poll();
            }
            if (task == null) {
                return;
            }
            try {
                task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** Advances the clock tick by tick, running due timers and ending unanswered questions. */
    public void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            List<Runnable> due = new ArrayList<>();
            synchronized (this) {
                tick++;
                for (Iterator<Question> it = questions.values().iterator(); it.hasNext(); ) {
                    Question question = it.next();
                    if (question.deadline <= tick) {
                        it.remove();
                        answer(question, null);
                    }
                }
                for (Timer timer : timers) {
                    if (timer.next <= tick) {
                        timer.next += timer.period;
                        due.add(timer.task);
                    }
                }
            }
            settle();
            for (Runnable task : due) {
                try {
                    task.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                settle();
            }
        }
    }

    /** Blocks the calling async task until the player's next chat line, or null once the seconds have passed. */
    public String ask(Player player, int seconds) {
        Question question = new Question(tick + seconds * 20L);
        synchronized (this) {
            questions.put(player.getName(), question);
            busy--;
            notifyAll();
            while (!question.done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    busy++;
                    return null;
                }
            }
            return question.answer;
        }
    }

    private void answer(Question question, String answer) {
        question.answer = answer;
        question.done = true;
        busy++;
        notifyAll();
    }

    /** A chat line answers the player's open question, or else is shown to everyone. */
    public void chat(Player player, String text) {
        synchronized (this) {
            Question question = questions.remove(player.getName());
            if (question != null) {
                answer(question, text);
            } else {
                print("<" + player.getName() + "> " + text);
            }
        }
        settle();
    }
}
