/*
 * Base for all task kinds, holding progress plus pack and user ids, with two tasks equal when
 * their pack ids match.
 */
package us.renbenix.mix.modules.filterstore.download;

public abstract class Task {
    public int progress;
    public String packId;
    public String userId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof Task)) {
            return false;
        }
        Task task = (Task) o;
        // The receiver's packId must be non-null, or this throws NullPointerException.
        if (packId.equals(task.packId)) return true;
        return false;
    }

    abstract String getTaskType();
}
