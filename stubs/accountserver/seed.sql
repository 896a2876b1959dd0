-- Stand-in data for the school's `user` table of the account server (stubs/accountserver): one
-- tutor and one student of school "school1". The app compares the password column as plain text.
INSERT INTO user (identification, password, name, school, grade, class, istutor) VALUES ('tutor@school1.example', 'tutor1pw', 'Tutor One', 'school1', 0, 0, 1);
INSERT INTO user (identification, password, name, school, grade, class, istutor) VALUES ('student@school1.example', 'student1pw', 'Student One', 'school1', 1, 1, 0);
