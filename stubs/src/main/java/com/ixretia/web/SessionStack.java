// Stand-in for the web-bean framework's session stack: levels 0..n, each a task id with its own
// local session.
package com.ixretia.web;

import java.util.ArrayList;
import java.util.List;

public class SessionStack {
    static class Level {
        String taskId;
        final Session session;

        Level(String taskId, int depth) {
            this.taskId = taskId;
            this.session = new Session("level-" + depth);
        }
    }

    private final List<Level> levels = new ArrayList<Level>();

    public int getCurrentDepth() {
        return levels.size() - 1;
    }

    Level current() {
        return levels.get(levels.size() - 1);
    }

    /** Drops the levels at and above depth, then opens taskId there with a fresh local session. */
    Level open(String taskId, int depth) {
        while (levels.size() > Math.max(depth, 0)) {
            levels.remove(levels.size() - 1);
        }
        Level level = new Level(taskId, levels.size());
        levels.add(level);
        return level;
    }

    /** Drops the levels above depth; level 0 always stays. */
    void back(int depth) {
        while (levels.size() > Math.max(depth + 1, 1)) {
            levels.remove(levels.size() - 1);
        }
    }
}
