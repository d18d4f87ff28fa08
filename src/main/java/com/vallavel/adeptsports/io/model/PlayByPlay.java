/*
 * Play-by-play snapshot: game holds the score, possession, down, distance, yard line, phase and
 * clock, and plays lists each play's team, description and numeric id.
 */
package com.vallavel.adeptsports.io.model;

public class PlayByPlay {

	public class Game {
		public String possession_team;
		public int home_score;
		public int visitor_score;
		public int yards_to_go;
		public int next_play_id;
		public String home_club_code;
		public String visitor_club_code;
		public String quarter;
		public String down;
		public String yard_line;
		public String phase;
		public String game_clock;
	}
	
	public class Play {
		public String possession_team;
		public String description;
		public int play_id;
	}
	
	public Game game;
	public int id;
	public Play[] plays;
	
    public PlayByPlay() {}
	
	
}
