/*
 * Pairs a nullable list of Friend with a nullable TeamTour; neither has a default.
 */
package com.lorsalin.takingtaxi.vo

class TeamFriend (
    val friends: List<Friend>?,
    val tour: TeamTour?)
