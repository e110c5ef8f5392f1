// Part of the server stand-in: one endpoint's handler.
package stubs.server;

/** Answers one request; registered by path in {@link Routes}. */
interface Handler {
    Reply handle(Req req) throws Exception;
}
