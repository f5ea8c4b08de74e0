{
  "radio": {
    "id": 1,
    "station_name": "Radio Lady",
    "station_subtitle": "Songs all day",
    "station_type": "radio",
    "full_screen_player": false,
    "main_stream": "{{base}}live/main.wav",
    "main_stream_hd": "{{base}}live/main_hd.wav",
    "song_onair": "{{base}}songonair.json",
    "song_onair_refresh": 15,
    "onair_picture": "{{base}}images/onair.png",
    "onair_picture_refresh": 30,
    "main_screen_content_refresh": 60,
    "default_picture": "{{base}}images/station.png",
    "default_coverart": "{{base}}images/cover.png",
    "main_screen_content": "{{base}}mainscreen.json",
    "main_content_count": 4,
    "save_track": true,
    "recently_played": true,
    "menu": {
      "item": [
        { "label": "On air", "icon": "menu0", "type": "onair" },
        { "label": "Stations", "icon": "menu1", "type": "alternative", "api_url": "{{base}}stations.json" },
        { "label": "Podcasts", "icon": "menu2", "type": "podcast", "api_url": "{{base}}podcasts.json" },
        { "label": "Shows", "icon": "menu3", "type": "vod", "api_url": "{{base}}vod.json" },
        { "label": "About us", "icon": "menu4", "type": "webview", "webview_url": "{{base}}about.html" }
      ]
    }
  }
}
