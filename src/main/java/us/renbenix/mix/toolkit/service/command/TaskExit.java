/*
 * Defines a task whose run performs no work.
 */
package us.renbenix.mix.toolkit.service.command;

public class TaskExit extends Task {

    @Override
    public void run() {

    }
}
