package com.elvano.push.command;

/**
 * A login request, kept by CommandQueue.
 */
public class LoginCommand extends Command {
    private static final long serialVersionUID = 1L;
}
