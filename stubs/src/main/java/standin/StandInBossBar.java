// Stand-in for a boss bar on the players' screens.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public class StandInBossBar implements BossBar {
    public String title;
    public double progress = 1.0;
    private final List<StandInPlayer> players = new ArrayList<>();

    StandInBossBar(String title) {
        this.title = title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    @Override
    public void addPlayer(Player player) {
        players.add((StandInPlayer) player);
        ((StandInPlayer) player).bossBars.add(this);
    }

    @Override
    public void removeAll() {
        for (StandInPlayer player : players) {
            player.bossBars.remove(this);
        }
        players.clear();
    }

    // Shown or hidden matters only on a client's screen; the bar leaves the players through removeAll
    @Override
    public void setVisible(boolean visible) {
    }
}
