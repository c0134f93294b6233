/*
 * Administrative operations on the messaging server: creating, removing and checking queues,
 * managing roles and users and their role membership. Every method may throw.
 */
package com.aldetec.bie.commons.messaging;

public interface ManagementFacade {
    void createQueue(final String queueName) throws Exception ;
    void destroyQueue(final String queueName) throws Exception ;
    boolean queueExists(final String queueName) throws Exception;
    void addRole(final String role) throws Exception ;
    void removeRole(final String role) throws Exception ;
    void addUserToRole(final String role, final String user) throws Exception ;
    void removeUserFromRole(final String role, final String user) throws Exception ;
    void addUser(String user, String password, String clientID) throws Exception ;
    void removeUser(final String user) throws Exception;
}
